/*
 * Growable character buffer: chars, strings and objects are appended into an array that doubles
 * when full, and toString builds a String from the first len characters.
 */
package kd.ai.chatbi.utils.sql.parse.operator;

public class StringBuf {

    /**
     * Count of used characters; setLength only moves this end marker, and characters past it stay
     * in the array.
     */
    int len;

    char[] value = new char[128];

    public void setLength(int len) {
        this.len = len;
    }

    public StringBuf append(char ch) {
        resize();
        value[len] = ch;
        len++;
        return this;
    }

    public StringBuf append(String str) {
        if (str != null) {
            append(str.toCharArray());
        }
        return this;
    }

    public StringBuf append(Object object) {
        if (object != null) {
            append(object.toString());
        }
        return this;
    }

    public StringBuf append(char[] chars) {
        resize(chars.length);
        System.arraycopy(chars, 0, value, len, chars.length);
        len += chars.length;
        return this;
    }

    public void resize() {
        // Grows when only one slot is left, so after each append at least one spare slot remains
        // beyond len.
        if (len == value.length - 1) {
            char[] newValue = new char[value.length * 2];
            System.arraycopy(value, 0, newValue, 0, value.length);
            value = newValue;
        }
    }

    public void resize(int size) {
        int newLen = value.length;
        // Doubles until len + size stays below newLen - 1; e.g. len 100 plus 40 chars in a 128
        // array gives 140 >= 127, so newLen becomes 256.
        while (len + size >= newLen - 1) {
            newLen *= 2;
        }
        if (newLen > value.length) {
            char[] newValue = new char[newLen];
            System.arraycopy(value, 0, newValue, 0, value.length);
            value = newValue;
        }
    }

    @Override
    public String toString() {
        return new String(value, 0, len);
    }

}
