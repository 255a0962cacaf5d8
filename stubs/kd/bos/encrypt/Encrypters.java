// Stand-in for the host platform's decryption of stored values. The host decrypts with its own
// keys; values are stored plain here, so this returns the value as stored and decodes nothing.
package kd.bos.encrypt;

public class Encrypters {
    public static String decode(String value) {
        return value;
    }
}
