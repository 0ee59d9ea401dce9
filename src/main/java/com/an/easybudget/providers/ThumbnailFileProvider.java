package com.an.easybudget.providers;

import support.files.provider.BaseFileProvider;

/**
 * Adds no behaviour of its own; everything comes from BaseFileProvider.
 */
public class ThumbnailFileProvider extends BaseFileProvider {

}
