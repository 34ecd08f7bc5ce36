/*
 * Popup data: texts, a type, a seconds count, pay source, client item id, and a left and a right
 * TicketReturn block.
 */
package com.tormelin.beandata.pay;

public class Response_3709 {
    public String title;
    public String subTitle;
    public String remark;
    public int type;
    public long seconds;
    public String paySource;
    public String clientItemId;
    public TicketReturn leftTicketReturn;
    public TicketReturn rightTicketReturn;

    /**
     * Each side holds title, base, extra and free-card texts, all as strings.
     */
    public static class TicketReturn {
        public String title;
        public String baseNum;
        public String extTitle;
        public String extNum;
        public String freeCardTitle;
        public String freeCardNum;
    }
}
