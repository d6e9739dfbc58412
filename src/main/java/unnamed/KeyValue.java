/*
 * Pairs an int key with a String value; with no initialisers, key starts at 0 and value at null.
 */
package unnamed;

public final class KeyValue {
    private int key;
    private String value;

    public final int getKey() {
        return this.key;
    }

    public final void setKey(int key) {
        this.key = key;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
