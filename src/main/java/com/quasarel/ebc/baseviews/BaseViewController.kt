package com.quasarel.ebc.baseviews

/**
 * What a custom view offers its [BaseViewPresenter]; each view's controller interface extends this.
 */
interface BaseViewController
