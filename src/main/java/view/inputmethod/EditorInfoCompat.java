/*
 * Sets the initial surrounding text and selection that an input method sees for an editor. From
 * API 30 it calls the platform method; below that it stores the text and selection offsets in the
 * extras Bundle under fixed keys. setInitialSurroundingSubText converts the selection into offsets
 * within the given text. It blanks the data for password types or out-of-range selections. Longer
 * text goes to trimAndPutSurroundingText, which cuts it to at most 2048 characters around the
 * selection without splitting surrogate pairs.
 */
package view.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

public abstract class EditorInfoCompat {
   public static final String[] EMPTY_STRING_ARRAY = new String[0];

   // which == 0 checks for a low surrogate, which == 1 for a high surrogate
   public static boolean isSurrogateAt(CharSequence text, int index, int which) {
      // Any which value other than 0 or 1 yields false.
      if (which != 0) {
         if (which != 1) {
            return false;
         } else {
            return Character.isHighSurrogate(text.charAt(index));
         }
      } else {
         return Character.isLowSurrogate(text.charAt(index));
      }
   }

   public static boolean isPasswordInputType(int inputType) {
      // Only the low 12 bits take part in the comparison, so other bits set in inputType do not
      // change the result.
      inputType &= 4095;
      boolean isPassword;
      if (inputType != 129 && inputType != 225 && inputType != 18) {
         isPassword = false;
      } else {
         isPassword = true;
      }

      return isPassword;
   }

   public static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence subText, int subTextStart) {
      Preconditions.checkNotNull(subText);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         Api30.setInitialSurroundingSubText(editorInfo, subText, subTextStart);
         return;
      }

      int selStart = editorInfo.initialSelStart;
      int selEnd = editorInfo.initialSelEnd;
      int start;
      // The selection may arrive reversed, so start takes the smaller end and end the larger, both
      // shifted into subText coordinates. For example, selection 15..10 with subTextStart 5 gives
      // start 5 and end 10.
      if (selStart > selEnd) {
         start = selEnd - subTextStart;
      } else {
         start = selStart - subTextStart;
      }

      int end;
      if (selStart > selEnd) {
         end = selStart;
      } else {
         end = selEnd;
      }

      end -= subTextStart;
      int length = subText.length();
      // A negative offset or a selection reaching past the subtext stores null text with offsets 0
      // and 0.
      if (subTextStart >= 0 && start >= 0 && end <= length) {
         if (isPasswordInputType(editorInfo.inputType)) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
         } else if (length <= 2048) {
            putSurroundingTextExtras(editorInfo, subText, start, end);
         } else {
            trimAndPutSurroundingText(editorInfo, subText, start, end);
         }
      } else {
         putSurroundingTextExtras(editorInfo, null, 0, 0);
      }
   }

   public static void setInitialSurroundingText(EditorInfo editorInfo, CharSequence text) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         Api30.setInitialSurroundingSubText(editorInfo, text, 0);
      } else {
         setInitialSurroundingSubText(editorInfo, text, 0);
      }

   }

   public static void putSurroundingTextExtras(EditorInfo editorInfo, CharSequence surroundingText, int selectionHead, int selectionEnd) {
      // A Bundle is created on demand because extras can be null.
      if (editorInfo.extras == null) {
         editorInfo.extras = new Bundle();
      }

      SpannableStringBuilder builder;
      if (surroundingText != null) {
         // A null builder is stored when the text must not be exposed, such as for password
         // fields.
         builder = new SpannableStringBuilder(surroundingText);
      } else {
         builder = null;
      }

      editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder);
      editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
      editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
   }

   // Keeps at most 2048 characters around the selection; a selection longer than 1024 is dropped
   public static void trimAndPutSurroundingText(EditorInfo editorInfo, CharSequence text, int selStart, int selEnd) {
      int selLength = selEnd - selStart;
      int keptSelLength = selLength;
      if (keptSelLength > 1024) {
         keptSelLength = 0;
      }

      int textAfterLength = text.length() - selEnd;
      int budget = 2048 - keptSelLength;
      // At most 80 percent of the budget goes before the selection and the rest goes after it;
      // space unused after the selection returns to the part before. For example, length 5000 with
      // selection 3000..3010 gives budget 2038, after 408, before 1630, start 1370 and total 2048.
      int afterLength = Math.min(textAfterLength, budget - Math.min(selStart, (int)(budget * 0.8)));
      int beforeLength = Math.min(selStart, budget - afterLength);
      int start = selStart - beforeLength;
      // If the cut would start on the low half of a surrogate pair, that char is dropped; the end
      // likewise drops a trailing high surrogate.
      if (isSurrogateAt(text, start, 0)) {
         start++;
         beforeLength--;
      }

      if (isSurrogateAt(text, selEnd + afterLength - 1, 1)) {
         afterLength--;
      }

      int totalLength = beforeLength + keptSelLength + afterLength;
      CharSequence surroundingText;
      // When the selection was dropped, the text before it and after it are joined, so the head
      // and end offsets both equal beforeLength.
      if (keptSelLength != selLength) {
         surroundingText = TextUtils.concat(new CharSequence[]{text.subSequence(start, start + beforeLength), text.subSequence(selEnd, selEnd + afterLength)});
      } else {
         surroundingText = text.subSequence(start, start + totalLength);
      }

      // The offsets are relative to the trimmed text, where the selection begins right after the
      // kept prefix.
      putSurroundingTextExtras(editorInfo, surroundingText, beforeLength, keptSelLength + beforeLength);
   }

   /**
    * Holds the API 30 platform call; both callers reach it only after checking the SDK level.
    */
   public abstract static class Api30 {
      public static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence subText, int subTextStart) {
         editorInfo.setInitialSurroundingSubText(subText, subTextStart);
      }
   }
}
