/*
 * Holds one channel entry as public fields: name, numeric cid, logo, and lasgmsg with its
 * lasgmsgdate, all set together by the constructor.
 */
package com.Smart.dream.types;

public class ChannelsStore {
    public String name;
    public String logo;
    public String lasgmsg;
    public String lasgmsgdate;
    public int cid;



    public ChannelsStore(String name,int cid,String logo,String lasgmsg,String lasgmsgdate){
        this.name=name;
        this.logo=logo;
        this.cid=cid;
        this.lasgmsg=lasgmsg;
        this.lasgmsgdate=lasgmsgdate;
    }

}
