/**
 * A menu tree node that is either a leaf holding text and a numeric code, or a branch holding text
 * and children; hasChildren records which.
 */
public final class MenuNode {

    public String text;
    public int code;
    public boolean hasChildren;
    public MenuNode[] children;
    public boolean expanded;

    public MenuNode(String text, int code) {
        this.expanded = false;
        this.text = text;
        this.code = code;
        this.hasChildren = false;
    }

    public MenuNode(String text, MenuNode[] children) {
        this.expanded = false;
        this.text = text;
        this.children = children;
        this.hasChildren = true;
    }
}
