package com.an.easybudget.providers;

import support.files.provider.BaseFileProvider;

/**
 * Adds no behaviour; everything comes from BaseFileProvider.
 */
public class DataFileProvider extends BaseFileProvider {

}
