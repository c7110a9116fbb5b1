package com.selreno.hyt.wedate.tools

/**
 * The letters of the A-Z index bar; text that starts with no letter goes under the default index,
 * whose header id is the default index's character code as text.
 */
class ContactIndexHelper {
    companion object {
        private const val DEFAULT_INDEX = "#"

        /** Whether the text is one index letter, "A" to "Z". */
        @JvmStatic
        fun matches(letter: String): Boolean = letter.length == 1 && letter[0] in 'A'..'Z'

        @JvmStatic
        fun getDefaultIndex(): String = DEFAULT_INDEX

        @JvmStatic
        fun getDefaultIndexId(): String = DEFAULT_INDEX[0].code.toString()
    }
}
