/*
 * Two sides, local and remote, whose getter turns a null name into an empty string.
 */
package app.patch.model;

public enum Side {
    LOCAL("local"),
    REMOTE("remote");
    public String name;
    Side(String name){
        this.name = name;
    }

    public String getName() {
        return name == null ? "":name;
    }
}
