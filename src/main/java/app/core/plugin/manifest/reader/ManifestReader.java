/*
 * Adapts a ManifestStreamParser to XmlResourceParser, adding the AttributeSet getters. Most
 * XmlPullParser calls are passed straight to parser. The navigation and lookup calls that callers
 * use on an absent manifest treat a null parser as an empty document. The named-attribute getters
 * find the index with indexOf and then use the index-based getter, falling back to the default
 * value when the attribute is absent. Typed getters read the value type and data directly from the
 * parser, not the formatted string.
 */
package app.core.plugin.manifest.reader;

import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import app.core.plugin.manifest.parser.ManifestStreamParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlResourceParser over a binary manifest read by {@link ManifestStreamParser}. Set parser before
 * use; close() drops it.
 */
public class ManifestReader implements XmlResourceParser {
    /**
     * Null means no manifest. Only the methods with explicit null checks tolerate that state.
     */
    public ManifestStreamParser parser;

    @Override
    public void close() {
        // Only drops the reference. The parser keeps no stream of its own after construction, so
        // there is nothing else to release.
        parser = null;
    }

    /**
     * Returns -1 both without a parser and when the attribute is absent, so named getters return
     * their default in either case.
     */
    public final int indexOf(String namespace, String attribute) {
        return parser == null ? -1 : parser.attributeIndex(namespace, attribute);
    }

    // XmlPullParser

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        // The calls from here on forward to parser unchanged and need it to be set.
        parser.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return parser.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        parser.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return parser.getProperty(name);
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        parser.setInput(in);
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        parser.setInput(inputStream, inputEncoding);
    }

    @Override
    public String getInputEncoding() {
        return parser.getInputEncoding();
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        parser.defineEntityReplacementText(entityName, replacementText);
    }

    @Override
    public int getNamespaceCount(int depth) throws XmlPullParserException {
        return parser.getNamespaceCount(depth);
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        return parser.getNamespacePrefix(pos);
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return parser.getNamespaceUri(pos);
    }

    @Override
    public String getNamespace(String prefix) {
        return parser.getNamespace(prefix);
    }

    @Override
    public int getDepth() {
        // Without a parser this reports depth 0, line -1 and a "no manifest" position, matching an
        // empty document.
        return parser == null ? 0 : parser.getDepth();
    }

    @Override
    public String getPositionDescription() {
        return parser == null ? "no manifest" : parser.getPositionDescription();
    }

    @Override
    public int getLineNumber() {
        return parser == null ? -1 : parser.getLineNumber();
    }

    @Override
    public int getColumnNumber() {
        return -1;
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {
        return parser.isWhitespace();
    }

    @Override
    public String getText() {
        return parser.getText();
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        return parser.getTextCharacters(holderForStartAndLength);
    }

    @Override
    public String getNamespace() {
        return parser.getNamespace();
    }

    @Override
    public String getName() {
        return parser == null ? null : parser.getName();
    }

    @Override
    public String getPrefix() {
        return parser.getPrefix();
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {
        return parser.isEmptyElementTag();
    }

    @Override
    public int getAttributeCount() {
        return parser == null ? -1 : parser.getAttributeCount();
    }

    @Override
    public String getAttributeNamespace(int index) {
        return parser.getAttributeNamespace(index);
    }

    @Override
    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    @Override
    public String getAttributePrefix(int index) {
        return parser.getAttributePrefix(index);
    }

    @Override
    public String getAttributeType(int index) {
        return parser.getAttributeType(index);
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return parser.isAttributeDefault(index);
    }

    @Override
    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        return parser == null ? null : parser.getAttributeValue(namespace, name);
    }

    @Override
    public int getEventType() throws XmlPullParserException {
        // without a manifest the document is empty
        return parser == null ? END_DOCUMENT : parser.getEventType();
    }

    @Override
    public int next() throws XmlPullParserException, IOException {
        // Without a parser, iteration ends at once, so a read loop over an absent manifest simply
        // sees an empty document.
        return parser == null ? END_DOCUMENT : parser.next();
    }

    @Override
    public int nextToken() throws XmlPullParserException, IOException {
        return parser == null ? END_DOCUMENT : parser.nextToken();
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        parser.require(type, namespace, name);
    }

    @Override
    public String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }

    @Override
    public int nextTag() throws XmlPullParserException, IOException {
        return parser.nextTag();
    }

    // AttributeSet

    @Override
    public int getAttributeNameResource(int index) {
        // Gives the resource id mapped to the attribute's name, or 0 when the map has none.
        return parser.getAttributeNameResource(index);
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        // Each named getter resolves the index first; an absent attribute returns defaultValue
        // unchanged.
        int index = indexOf(namespace, attribute);
        return index == -1 ? defaultValue : getAttributeListValue(index, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        int index = indexOf(namespace, attribute);
        return index == -1 ? defaultValue : getAttributeBooleanValue(index, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        int index = indexOf(namespace, attribute);
        return index == -1 ? defaultValue : getAttributeResourceValue(index, defaultValue);
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        int index = indexOf(namespace, attribute);
        return index == -1 ? defaultValue : getAttributeIntValue(index, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        int index = indexOf(namespace, attribute);
        return index == -1 ? defaultValue : getAttributeUnsignedIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        int index = indexOf(namespace, attribute);
        return index == -1 ? defaultValue : getAttributeFloatValue(index, defaultValue);
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        // Matches the formatted value against options by position. For example, the value
        // "portrait" with options {"landscape", "portrait"} returns 1; no match or null options
        // returns defaultValue.
        String value = getAttributeValue(index);
        if (options != null && value != null) {
            for (int i = 0; i < options.length; i++) {
                if (value.equals(options[i])) {
                    return i;
                }
            }
        }
        return defaultValue;
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        // Any integer-typed value counts, decimal, hex or boolean, and a nonzero value gives true.
        // A string "true" is not integer-typed, so it returns defaultValue.
        int type = parser.getAttributeValueType(index);
        if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) {
            return parser.getAttributeValueData(index) != 0;
        }
        return defaultValue;
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        // Only TYPE_REFERENCE values return their data as a resource id; the parser's
        // TYPE_REFERENCE code equals TypedValue.TYPE_REFERENCE.
        return parser.getAttributeValueType(index) == TypedValue.TYPE_REFERENCE
                ? parser.getAttributeValueData(index) : defaultValue;
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        int type = parser.getAttributeValueType(index);
        // Returns the raw int data for any integer type. For example, a TYPE_INT_HEX value of 0xff
        // returns 255.
        if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) {
            return parser.getAttributeValueData(index);
        }
        return defaultValue;
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        // Same bits as the signed getter; the caller reads them as unsigned.
        return getAttributeIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        // The data holds float bits. For example, 0x3F800000 returns 1.0f; other types return
        // defaultValue.
        return parser.getAttributeValueType(index) == TypedValue.TYPE_FLOAT
                ? Float.intBitsToFloat(parser.getAttributeValueData(index)) : defaultValue;
    }

    @Override
    public String getIdAttribute() {
        // Looked up by plain name in any namespace, through a null namespace in attributeIndex.
        return getAttributeValue(null, "id");
    }

    @Override
    public String getClassAttribute() {
        return getAttributeValue(null, "class");
    }

    @Override
    public int getIdAttributeResourceValue(int defaultValue) {
        // Returns defaultValue unless the id attribute is a reference.
        return getAttributeResourceValue(null, "id", defaultValue);
    }

    @Override
    public int getStyleAttribute() {
        // Returns 0 when style is absent or is not a reference.
        return getAttributeResourceValue(null, "style", 0);
    }
}
