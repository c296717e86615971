package com.dralatix.quickstart.configuration;

/**
 * A language of the application; only named as the element type of QPSnapEventCoreImpl.locales.
 */
public class QMLocale {
}
