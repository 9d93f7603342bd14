/*
 * Holds a post id, its content and the jing flag, which starts as false; all three have plain
 * getters and setters.
 */
package com.dorravex.OAConnect.Model.circle;

public class circle_post_top_info {
    private String id;
    private String content;
    private boolean jing;

    public String getId() { return id; }
    public String getContent() { return content; }
    public boolean isJing() { return jing; }

    public void setId(String id) { this.id = id; }
    public void setContent(String content) { this.content = content; }
    public void setJing(boolean jing) { this.jing = jing; }
}
