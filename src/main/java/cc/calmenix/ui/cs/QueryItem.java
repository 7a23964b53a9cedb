/*
 * Immutable question record holding an id, a status and the text; status 0 marks a question still
 * waiting for an answer.
 */
package cc.calmenix.ui.cs;

public final class QueryItem {
    private int id;
    private int status;
    private String content;

    public QueryItem(int id, int status, String content) {
        this.id = id;
        this.status = status;
        this.content = content;
    }

    public final int getId() {
        return id;
    }

    public final int getStatus() {
        return status;
    }

    public final boolean isPending() {
        return this.status == 0;
    }

    public final String getContent() {
        return content;
    }
}
