package unnamed;

/**
 * One schedule entry: its name, its playing flag (1 while it airs) and its time. Unlike the other
 * holders, it has no initialisers, so playing starts at 0 and the Strings start as null.
 */
public final class LabelCount {
    private int playing;
    private String name;
    private String time;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getPlaying() {
        return this.playing;
    }

    public final void setPlaying(int playing) {
        this.playing = playing;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        this.time = time;
    }
}
