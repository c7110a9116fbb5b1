/*
 * Limits EditText input by a weighted length in which chars below 128 count 1 and all other chars
 * count 2. The filter first measures the existing text and then keeps only the prefix of the new
 * input that still fits. maxLength is static, so every EditText using this filter shares the limit
 * last passed to setMaxLength.
 */
package com.selreno.hyt.wedate.tools;

import android.text.InputFilter;
import android.widget.EditText;

public class InputLengthFilter
{
    private static int maxLength = 8;

    private static InputFilter lengthFilter = (source, start, end, dest, dstart, dend) -> {
        int dcount = 0;
        int dindex;

        // Counts all of dest, including the range dstart..dend that the input will replace, and
        // stops early once the limit is passed.
        for (dindex = 0; dcount <= maxLength && dindex < dest.length(); ++dindex)
        {
            char c = dest.charAt(dindex);

            if (c < 128)
            {
                ++dcount;
            }
            else
            {
                dcount += 2;
            }
        }

        if (dcount > maxLength)
        {
            // Returning "" rejects the whole insertion because the existing text is already over
            // the limit.
            return "";
        }

        // keep counting from the length already taken by the existing text
        int count = dcount;
        int index;

        for (index = 0; count <= maxLength && index < source.length(); ++index)
        {
            char c = source.charAt(index);

            if (c < 128)
            {
                ++count;
            }
            else
            {
                count += 2;
            }
        }

        // With maxLength 8, dest "abc" (3) and source "中文中", count goes 5, 7, 9 and stops at index
        // 3. Because 9 > 8, index - 1 = 2 chars, "中文", are kept, for a total of 7.
        return source.subSequence(0, count > maxLength ? index - 1 : index);
    };

    public static void setMaxLength(int maxLength, EditText editText)
    {
        // Replaces any filters already on the EditText with this single one.
        InputLengthFilter.maxLength = maxLength;
        editText.setFilters(new InputFilter[] {InputLengthFilter.lengthFilter});
    }
}
