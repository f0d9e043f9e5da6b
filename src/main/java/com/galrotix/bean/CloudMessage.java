/*
 * Holds one message with its sender name, content and time, plus the sender's head image URL and
 * the topic id, image URL and content it belongs to. The head image and topic fields are public
 * and can be changed. Name, content and time are set only by the constructor.
 */
package com.galrotix.bean;

public class CloudMessage {
    public String strHeadImgUrl = "";
    public String strTopicID = "";
    public String strTopicImgUrl = ""; //主题图
    public String strTopicContent = "";

    private String content = "";
    private String name = "";
    private String time = "";

    public String getName() {
        return this.name;
    }

    public String getContent() {
        return this.content;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * Arguments are taken in the order name, content, time, head image URL, topic id, topic image
     * URL and topic content.
     */
    public CloudMessage(String _name, String _content, String _time, String _strHeadImgUrl, String _strTopicID,
                        String _strTopicImgUrl, String _strTopicContent) {
        name = _name;
        content = _content;
        time = _time;
        strHeadImgUrl = _strHeadImgUrl;
        strTopicID = _strTopicID;
        strTopicImgUrl = _strTopicImgUrl;
        strTopicContent = _strTopicContent;
    }
}
