package com.an.easybudget.providers;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour; everything comes from FileProvider.
 */
public class DataFileProvider extends FileProvider {

}
