/*
 * Byte buffer whose body starts getWriteOffset bytes in and spans mBodySize bytes; the base class
 * reserves no offset and no write space.
 */
package bravelix.feiwu.bravelix;

public class BufferBase
{
    public byte[] mData = null;
    public int mBodySize = 0;

    public byte[] getBuffer(){
        return mData;
    }

    public int getWriteOffset() {
        return 0;
    }

    public void setBodySize(int size) {
        mBodySize = size;
    }

    /**
     * For example, a body of 50 in a subclass with offset 7 gives 57.
     */
    public int getDataSize() {
        return mBodySize + getWriteOffset();
    }

    public int getBodySize() {
        return mBodySize;
    }

    public int getWriteSpace() {
        return 0;
    }
}
