/*
 * Stand-in for the platform-internal Predicate that ACRA 4.9.2 was compiled against (it reads its process name
 * through it); newer Android platforms, and so Robolectric's, no longer hold it.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
