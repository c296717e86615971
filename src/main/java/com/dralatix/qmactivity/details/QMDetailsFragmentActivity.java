package com.dralatix.qmactivity.details;

/**
 * Base of the record screens that show the record through fragments.
 */
public abstract class QMDetailsFragmentActivity extends QMDetailsActivity {
}
