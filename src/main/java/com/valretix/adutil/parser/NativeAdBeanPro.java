package com.valretix.adutil.parser;

/**
 * The native ad handed to a native adapter's show, click and unbindView.
 */
public class NativeAdBeanPro {
}
