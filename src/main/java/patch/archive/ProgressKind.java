/*
 * Kinds of progress, each carrying a public, mutable name string equal to its constant name.
 */
package patch.archive;

public enum ProgressKind {
    TOTAL("TOTAL"),
    BS ("BS"),
    ARCHIVE("ARCHIVE"),
    ARCHIVE_HDIFF("ARCHIVE_HDIFF");

    public String name;

    ProgressKind(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
