/*
 * Lists the record states: not created, created, updated and deleted.
 */
package com.an.easybudget.sl.dto.enums;

public enum VStatus
{
   NotCreated, Created, Updated, Deleted
}
