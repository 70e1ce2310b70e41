/*
 * A fixed-capacity circular byte queue: writes advance head, reads advance tail, and a flag tells
 * an empty buffer from a full one when the two indices meet. The addData variants store as many
 * bytes as fit and split the copy in two when it crosses the array end. The getData variants read
 * the same way, and dump reads without consuming by restoring the read position afterwards.
 */
package com.drarivia.readerdk.Tool;

public class Fifobytebuff {
    byte[] mBuff;
    int head;
    int tail ;
    /**
     * True while head has not wrapped past tail; false means stored data runs from tail to the
     * array end and then from 0 to head.
     */
    boolean istheSameSide;
    public Fifobytebuff(int size){

        mBuff = new byte[size];
        head=0;
        tail=0;
        istheSameSide=true;
    }
    boolean isEmpty(){
        return istheSameSide&&(head == tail);
    }
    boolean isFull(){
        return (!istheSameSide)&&(head == tail);
    }
    public int addData(byte[] indata,int startIndex, int endIndex){
        int intmpLen=endIndex-startIndex;
        // Input beyond the free space is dropped, and the return value tells the caller how many
        // bytes were actually stored.
        if(intmpLen>getFreeLength()){
            intmpLen = getFreeLength();
        }
        // Example with size 8, head 6 and 5 bytes: 2 bytes go to slots 6..7, 3 go to slots 0..2,
        // and head becomes 3.
        if((head+intmpLen)>mBuff.length){
            //分2个阶段copy
            int tailfreeLen = mBuff.length-head;
            System.arraycopy(indata, startIndex, mBuff, head, tailfreeLen);
            System.arraycopy(indata, startIndex+tailfreeLen, mBuff, 0, intmpLen-tailfreeLen);
            head = intmpLen-tailfreeLen;
            istheSameSide=false;
        }else if( (head+intmpLen)<mBuff.length){
            //成功的1次copy
            System.arraycopy(indata, startIndex, mBuff, head, intmpLen);
            head = head+intmpLen;
        }else{
            //成功的1次copy
            System.arraycopy(indata, startIndex, mBuff, head, intmpLen);
            // Filling exactly to the array end wraps head to 0; if tail is also 0, the buffer is
            // now full.
            head=0;
            istheSameSide=false;
        }
        return intmpLen;
    }
    public int addData(byte[] indata,int len){
        return addData(indata,0, len);
    }
    public int addData(byte[] indata){
        return addData(indata,0, indata.length);
    }
    public int addData(byte indata){
        // A full buffer returns -1 rather than 0, unlike the array overloads.
        if(isFull()){
            return -1;
        }
        mBuff[head++]=indata;
        if(head==mBuff.length ){
            head=0;
            istheSameSide=false;
        }
        return 1;
    }
    public int getDataLen(){
        if(istheSameSide){
            return (head - tail);
        }else{
            // Example with size 8, tail 6, head 2 after a wrap: 2-6+8 gives 4 stored bytes.
            return (head - tail)+ mBuff.length;
        }
    }
    public void clear(){

    }
    public int getFreeLength(){
        return mBuff.length-getDataLen();
    }
    //取数据实现，是否只是读取
    private int  interGetData(byte[] outdata,int startIndex, int endIndex, boolean isonlyread) {
         // Saved so a read-only call can restore them and leave the queue unchanged.
         int oldtail=tail;
         boolean oldistheSameside=istheSameSide;
        int intmpLen = endIndex-startIndex;
        if (intmpLen > getDataLen()) {
            //最多能够读的数据
            intmpLen = getDataLen();
        }
        if( (tail+intmpLen)>mBuff.length){
            //分2个阶段copy
            int tailDataLen= mBuff.length-tail;
            System.arraycopy(mBuff,tail,outdata,startIndex,tailDataLen);
            System.arraycopy(mBuff,0,outdata,startIndex+tailDataLen,intmpLen-tailDataLen);
            tail= intmpLen-tailDataLen;
            istheSameSide=true;
        }else if((tail+intmpLen)<mBuff.length){
            //成功的1次copy
            System.arraycopy(mBuff,tail,outdata,startIndex,intmpLen);
            tail+=intmpLen;
        }else{
            //成功的1次copy
            System.arraycopy(mBuff,tail,outdata,startIndex,intmpLen);
            tail=0;
            istheSameSide=true;
        }
        if(isonlyread){
            tail=oldtail;
            istheSameSide=oldistheSameside;
        }
        return intmpLen;
    }
    public int getData(byte[] outdata,int startIndex, int endIndex){
        return interGetData(outdata,startIndex,endIndex,false);
    }
    public int getData(byte[] outdata,int len){
        return interGetData(outdata,0,len,false);
    }
    public byte[]  getData(int  len){
        if (len > getDataLen()) {
            //最多能够读的数据
            len = getDataLen();
        }
        // Sized to the capped length so the result has no unused trailing bytes.
        byte[] tmp = new byte[len];
        interGetData(tmp,0,len,false);
        return tmp;
    }
    public byte[] dump(){
        // Asks for the whole capacity, but the read stops at the stored length, so any later bytes
        // of the result stay zero.
        int len = mBuff.length;
        byte[] tmp = new byte[len];
        interGetData(tmp,0,len,true);
        return tmp;
    }

}
