/*
 * Abstract base for dialog click listeners that adds no members.
 */
package com.torretix.crossword;

import android.content.DialogInterface;

public abstract class DialogClickHandler implements DialogInterface.OnClickListener {
}
