/*
 * Abstract AppCompatActivity base, also a ReloadListener, that declares the navigation, drawer and
 * toolbar-button operations a concrete main activity must provide.
 */
package com.an.easybudget.ui.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.callback.ReloadListener;

public abstract class MainActivity2 extends AppCompatActivity implements ReloadListener {

    public abstract void openFragment(Fragment fragment);
    public abstract void navigateBack();
    public abstract void setSearchVisibility(int visibility);
    public abstract void setSubMenuVisibility(int visibility);
    public abstract void showFragment(Fragment fragment);
    public abstract void refreshDrawer();
    public abstract void openDrawer();

}
