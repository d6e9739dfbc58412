package unnamed;

/**
 * A label with a count and a source. Unlike the other holders, it has no initialisers, so count
 * starts at 0 and the Strings start as null.
 */
public final class LabelCount {
    private int count;
    private String label;
    private String source;

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getSource() {
        return this.source;
    }

    public final void setSource(String source) {
        this.source = source;
    }
}
