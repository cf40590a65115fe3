/*
 * Builds a tree of chunks and serializes it to big-endian bytes. Each chunk holds a 4-byte total
 * size, a 4-byte four-character code and an optional 4-byte sub-header (a type byte plus a 24-bit
 * value), then either raw data or its children's bytes in the order they were added. setData and
 * addChild exclude each other and each recomputes the size. toBytes recomputes every size in the
 * tree before writing, and findChild walks dotted paths of codes.
 */
package com.zaltatro.moe.soundfile;

/**
 * 表示一个带有4-CC类型标识的数据块（Chunk）。
 * 内容为以下两者之一：数据内容 或 子段落（子段落本身也是Chunk）。
 */
class Chunk {
    private int fourCc;
    /**
     * Total serialized length including this chunk's own header.
     */
    private int size;
    private byte[] data;
    private Chunk[] children;
    /**
     * -1 marks the absence of a sub-header; since the field is a signed byte, any negative value
     * does the same, so only types 0 to 127 produce one.
     */
    private byte subType;
    private int subValue;

    /**
     * 生成指定ChunkType类型的Chunk，数据内容和子段落为空
     *
     * @param fc ChunkType的4-CC字段
     */
    public Chunk(String fc) {
        // 4 bytes for the size plus 4 for the code.
        this.size = 8;
        this.fourCc = parseFourCc(fc);
        this.data = null;
        this.children = null;
        this.subType = -1;
        this.subValue = 0;
    }

    /**
     * 生成带有附加头部（1字节类型 + 3字节数值）的Chunk
     * @param fc ChunkType的4-CC字段，用于标识
     * @param subType 附加头部的类型字节
     * @param subValue 附加头部的数值（仅写入低24位）
     */
    public Chunk(String fc, byte subType, int subValue)  {
        this.size = 12;
        this.fourCc = parseFourCc(fc);
        this.data = null;
        this.children = null;
        this.subType = subType;
        this.subValue = subValue;
    }

    /**
     * Example: a chunk with a sub-header and 5 data bytes is 8+4+5 = 17, and a parent without one
     * holding that chunk and an empty chunk is 8+17+8 = 33.
     */
    private void updateSize() {
        int size = 8;

        if (subType >= 0) {
            size += 4;
        }

        if (data != null) {
            size += data.length;
        } else {
            if ((children != null)) {
                for (int idx = 0; idx < children.length; ++idx) {
                    // Child sizes are recomputed here, so a child changed after addChild is
                    // counted whenever this chunk's size is recomputed.
                    children[idx].updateSize();
                    size += children[idx].getSize();
                }
            }
        }

        this.size = size;
    }

    /**
     * 获取该标记所占据的Bytes容量
     *
     * @return ChunkType所占据的Bytes容量
     */
    public int getSize() {
        return size;
    }

    /**
     * Packs the first four characters with the first in the high byte, so "abcd" becomes
     * 0x61626364; extra characters are ignored and a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private int parseFourCc(String fc) {
        int ch;

        ch = 0;
        ch |= (byte) fc.charAt(0) << 24;
        ch |= (byte) fc.charAt(1) << 16;
        ch |= (byte) fc.charAt(2) << 8;
        ch |= (byte) fc.charAt(3);

        return ch;
    }

    /**
     * 获取该标记的4-CC字段
     *
     * @return ChunkType的4-CC字段字符串
     */
    public String getFourCc() {
        String ret;

        ret = "";
        ret += (char) ((byte) ((fourCc >> 24) & 0xFF));
        ret += (char) ((byte) ((fourCc >> 16) & 0xFF));
        ret += (char) ((byte) ((fourCc >> 8) & 0xFF));
        ret += (char) ((byte) ((fourCc >> 0) & 0xFF));

        return ret;
    }

    /**
     * 设置该标记的数据内容，当且仅当不存在子标记时，才能被设置。
     *
     * @param paramData 需要设置的数据内容
     * @return 设置的成功与否，true表示设置成功
     */
    public boolean setData(byte[] paramData) {
        // The array is stored by reference, so later writes into it show up in toBytes.
        if ((children != null) || (paramData == null)) {
            return false;
        }

        data = paramData;

        updateSize();
        return true;
    }

    /**
     * 获取该标记的数据内容
     *
     * @return 返回该标记的数据内容
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 增加一个子标记，当且仅当数据内容不存在时才能执行
     *
     * @param child 设置的子标记结构体元素
     * @return 操作的成功与否，true表示设置成功
     */
    public boolean addChild(Chunk child) {
        if ((data != null) || (child == null)) {
            return false;
        }

        // The array grows by one on each call and the new child goes last; duplicate codes are
        // kept, and findChild returns the first of them.
        int children_size = 1;
        if (this.children != null) {
            children_size += this.children.length;
        }
        Chunk[] children = new Chunk[children_size];
        if (this.children != null) {
            System.arraycopy(this.children, 0, children, 0, this.children.length);
        }
        children[children.length - 1] = child;
        this.children = children;

        updateSize();
        return true;
    }

    /**
     * 查找该标记中是否存在指定的子标记，支持查找子标记中的子标记，格式如常规的根目录表示方法
     *
     * @param fc 查找的子标记的名称，如需查找子标记的下一级子标记，则中间以'.'分割
     * @return 查找的标记结构，null表示无法找到
     */
    public Chunk findChild(String fc) {
        if (children == null) {
            return null;
        }

        // The limit of 2 splits only at the first dot, so "a.b.c" becomes "a" and "b.c", and the
        // recursion handles the rest.
        String[] path = fc.split("\\.", 2);

        for (int idx = 0; idx < children.length; ++idx) {
            // The search stops at the first child whose code matches, even if the deeper lookup
            // inside it returns null.
            if (children[idx].getFourCc().equals(path[0])) {
                if (path.length == 1) {
                    return children[idx];
                } else {
                    return children[idx].findChild(path[1]);
                }
            }
        }

        return null;
    }

    /**
     * 生成该标记相关的字节形式描述
     *
     * @return 生成的字节流描述
     */
    public byte[] toBytes() {
        byte[] raw;
        int offset;

        // Sizes are refreshed first so the buffer length and header match the current data and
        // children.
        updateSize();
        raw = new byte[size];
        raw[0] = (byte) ((size >> 24) & 0xFF);
        raw[1] = (byte) ((size >> 16) & 0xFF);
        raw[2] = (byte) ((size >> 8) & 0xFF);
        raw[3] = (byte) ((size >> 0) & 0xFF);
        raw[4] = (byte) ((fourCc >> 24) & 0xFF);
        raw[5] = (byte) ((fourCc >> 16) & 0xFF);
        raw[6] = (byte) ((fourCc >> 8) & 0xFF);
        raw[7] = (byte) ((fourCc >> 0) & 0xFF);

        offset = 8;
        if (subType >= 0) {
            raw[8] = subType;
            // Only the low 24 bits of subValue are written.
            raw[9] = (byte) ((subValue >> 16)&0xFF);
            raw[10] = (byte) ((subValue >> 8)&0xFF);
            raw[11] = (byte) ((subValue)&0xFF);

            offset = 12;
        }
        if (data != null) {
            System.arraycopy(data, 0, raw, offset, data.length);
        } else {
            if (children != null) {
                for (int idx = 0; idx < children.length; ++idx) {
                    byte[] child_raw = children[idx].toBytes();
                    System.arraycopy(child_raw, 0, raw, offset, child_raw.length);
                    offset += child_raw.length;
                }
            }
        }

        return raw;
    }

    /**
     * 获取该标记段落的字符串形式表达
     * @return 获取的字符串表达形式
     */
    @Override
    public String toString() {
        // Formats the bytes as hex, eight per line, separated by commas. The eighth byte on a line
        // is followed by a comma with no space, and the output ends with a newline.
        byte[] raw = toBytes();
        String ret = "";

        for (int idx = 0; idx < raw.length; ++idx) {
            if ((idx % 8 == 0) && (idx > 0)) {
                ret += "\n";
            }
            ret += String.format("0x%02X", raw[idx]);
            if (idx < (raw.length - 1)) {
                ret += ",";
                if (idx % 8 < 7) {
                    ret += " ";
                }
            }
        }

        ret += "\n";

        return ret;
    }
}
