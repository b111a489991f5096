/*
 * Adds colour support for span tags when HTML is turned into styled text. An opening span reads
 * its attributes from the parser by reflection. If the style holds a parsable color, it drops a
 * zero-width marker at the current end of the output. The closing span swaps that marker for a
 * ForegroundColorSpan over the text added in between. A stack with one entry per open span records
 * whether it placed a marker, so an uncoloured inner span never closes an outer coloured one.
 */
package app.text

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.log.Logger
import org.xml.sax.XMLReader
import java.lang.reflect.Field
import java.util.ArrayDeque

class HtmlTagHandler: Html.TagHandler {

    companion object {
        /**
         * Matches color only at the start of the style or after whitespace, so background-color is
         * skipped; for "color:red;" the group captures red, because the word boundary drops the
         * semicolon.
         */
        val COLOR_PATTERN = Regex("(?:\\s+|\\A)color\\s*:\\s*(\\S*)\\b")
    }

    /**
     * Looked up on the first span and reused afterwards; only elementField is checked to decide
     * whether the lookup has run.
     */
    private lateinit var elementField: Field
    private lateinit var attsField: Field
    private lateinit var dataField: Field
    private lateinit var lengthField: Field

    private val attributes = HashMap<String, String>()

    /**
     * One entry per open span, true when that span placed a colour marker.
     */
    private val colorMarks = ArrayDeque<Boolean>()

    override fun handleTag(opening: Boolean, tag: String?, output: Editable, xmlReader: XMLReader) {
        try {
            if (opening) {
                openTag(tag, xmlReader, output)
            } else {
                closeTag(tag, output)
            }
        } catch (error: Exception) {
            Logger.e("HtmlTagHandler", error, "handleTag fail. opening:$opening, tag:$tag, output:$output")
        }
    }

    private fun openTag(tag: String?, xmlReader: XMLReader, output: Editable) {
        if (tag != "span") {
            return
        }

        // Pushed before anything can fail or return early, so each closing span finds an entry to
        // pop.
        colorMarks.push(false)
        attributes.clear()
        try {
            // 通过反射读取解析器当前元素的属性
            val theAtts: Any
            if (::elementField.isInitialized) {
                theAtts = attsField.get(elementField.get(xmlReader))
            } else {
                elementField = xmlReader.javaClass.getDeclaredField("theNewElement")
                elementField.setAccessible(true)
                val newElement = elementField.get(xmlReader)
                attsField = newElement.javaClass.getDeclaredField("theAtts")
                attsField.setAccessible(true)
                theAtts = attsField.get(newElement)
                dataField = theAtts.javaClass.getDeclaredField("data")
                dataField.setAccessible(true)
                lengthField = theAtts.javaClass.getDeclaredField("length")
                lengthField.setAccessible(true)
            }
            val data = dataField.get(theAtts) as Array<String>
            val len = lengthField.get(theAtts) as Int
            for (i in 0 until len) {
                // The attribute array holds five strings per attribute; index 1 is read as the
                // name and index 4 as the value.
                attributes[data[i * 5 + 1]] = data[i * 5 + 4]
            }
        } catch (error: Exception) {
            Logger.e("HtmlTagHandler", error)
        }

        val content = attributes["style"]
        val m = content?.let { COLOR_PATTERN.find(it) } ?: return
        val colorString = m.groups.get(1)?.value
        val color = if (colorString.isNullOrBlank()) {
            null
        } else {
            try {
                Color.parseColor(colorString)
            } catch (error: Exception) {
                Logger.e("HtmlTagHandler", error, "parseColor fail :" + colorString)
                null
            }
        }
        color?.let {
            // The marker is zero-width and only records where the coloured text starts; closeTag
            // takes the end from the output length.
            val len = output.length
            output.setSpan(ColorSpan(it), len, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            colorMarks.pop()
            colorMarks.push(true)
        }
    }

    private fun closeTag(tag: String?, output: Editable) {
        if (tag != "span") {
            return
        }

        // Pops this span's entry; a span that set no colour leaves any outer marker in place.
        if (colorMarks.pollFirst() == false) {
            return
        }
        val len = output.length
        val span = output
                .getSpans(0, len, ColorSpan::class.java)?.lastOrNull() ?: return
        // try to replace ColorSpan with ForegroundColorSpan
        val start = output.getSpanStart(span)
        output.removeSpan(span)
        val end = output.length
        // An empty range gets no colour, but its marker is still removed.
        if (start != end) {
            output.setSpan(ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private class ColorSpan(val color: Int)
}
