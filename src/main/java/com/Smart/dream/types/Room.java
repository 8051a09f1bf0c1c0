/*
 * Holds one room as public fields: ids (cid, uid, typeid), display data (name, desc, logo), the
 * last message and its date, cost, and read and unread counts.
 */
package com.Smart.dream.types;

public class Room {

    public String 	name;
    public String 		desc;
    public int 		cid;
    public String logo;
    public String lasgmsg;
    public String lastmsgdate;
    public String typeid;
    public int cost;
    public int uid;
    public int 		read;
    public int 		totalunread;

    public Room() { }


    /**
     * Takes cid first, and its lasgmsgdate argument is stored in the lastmsgdate field.
     */
    public Room(int cid,String name,String desc,String logo,String lasgmsg,String lasgmsgdate,String typeid,int cost,int uid,int read,int totalunread) {
        this.name = name;
        this.desc = desc;
        this.cid = cid;
        this.logo = logo;
        this.lasgmsg = lasgmsg;
        this.lastmsgdate = lasgmsgdate;
        this.typeid = typeid;
        this.cost = cost;
        this.uid = uid;
        this.read= read;
        this.totalunread=totalunread;
    }

    /**
     * Count-only form: every String field stays null, and cost and uid stay 0.
     */
    public Room(int cid,int read,int totalunread) {
        this.cid = cid;
        this.read= read;
        this.totalunread=totalunread;
    }


}
