/*
 * Part of the home-controller stand-in (see HomeController): reads the rows of ordinary (rowid)
 * tables straight from an SQLite database file, so the controller knows the rooms and loads of the
 * configuration it hands to the app without needing an SQLite library, and can add a few rows of
 * its own to a copy of that file (appended to the last page of a table, for tables without
 * indexes). Indexes and WITHOUT ROWID tables are not read or written.
 */
package stubs.controller;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SqliteReader {

    private byte[] data;
    private final int pageSize;
    private final int usableSize;
    private final Charset textEncoding;
    private final Map<String, Integer> rootPages = new HashMap<>();
    private final Map<String, List<String>> columns = new HashMap<>();
    private final Map<String, Integer> rowidColumns = new HashMap<>();

    SqliteReader(byte[] data) throws IOException {
        this.data = data;
        if (data.length < 100 || !new String(data, 0, 15, StandardCharsets.US_ASCII).equals("SQLite format 3")) {
            throw new IOException("Not an SQLite database");
        }
        int size = u16(16);
        pageSize = size == 1 ? 65536 : size;
        usableSize = pageSize - (data[20] & 0xff);
        int encoding = (int) u32(56);
        textEncoding = encoding == 2 ? StandardCharsets.UTF_16LE : encoding == 3 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8;

        List<Object[]> master = new ArrayList<>();
        readTable(1, master);
        for (Object[] row : master) {
            // sqlite_master: type, name, tbl_name, rootpage, sql
            if (row.length >= 6 && "table".equals(row[1]) && row[4] instanceof Long && row[5] instanceof String) {
                String name = (String) row[2];
                rootPages.put(name.toLowerCase(Locale.ROOT), ((Long) row[4]).intValue());
                parseColumns(name.toLowerCase(Locale.ROOT), (String) row[5]);
            }
        }
    }

    boolean hasTable(String table) {
        return rootPages.containsKey(table.toLowerCase(Locale.ROOT));
    }

    /**
     * All rows of a table as column name to value maps (Long, Double, String, byte[] or null).
     * An unknown table gives an empty list.
     */
    List<Map<String, Object>> rows(String table) throws IOException {
        String key = table.toLowerCase(Locale.ROOT);
        Integer root = rootPages.get(key);
        if (root == null) {
            return Collections.emptyList();
        }
        List<String> names = columns.get(key);
        Integer rowidColumn = rowidColumns.get(key);
        List<Object[]> raw = new ArrayList<>();
        readTable(root, raw);
        List<Map<String, Object>> result = new ArrayList<>(raw.size());
        for (Object[] values : raw) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                Object value = i + 1 < values.length ? values[i + 1] : null;
                if (rowidColumn != null && rowidColumn == i) {
                    value = values[0];
                }
                row.put(names.get(i), value);
            }
            result.add(row);
        }
        return result;
    }

    /**
     * A copy of the database with rows added. Each row is {"table": name, "values": {column:
     * value}}; the values must give the table's INTEGER PRIMARY KEY, larger than any rowid in the
     * table. Throws when a table is unknown or its last page has no room left.
     */
    byte[] withRows(List<Map<String, Object>> rows) throws IOException {
        byte[] original = data;
        data = original.clone();
        try {
            for (Map<String, Object> row : rows) {
                appendRow(String.valueOf(row.get("table")), DisApps.map(row.get("values")));
            }
            // File change counter and the "version valid for" number that must match it.
            long counter = u32(24) + 1;
            for (int i = 0; i < 4; i++) {
                data[24 + i] = (byte) (counter >>> (24 - 8 * i));
                data[92 + i] = (byte) (counter >>> (24 - 8 * i));
            }
            return data;
        } finally {
            data = original;
        }
    }

    private void appendRow(String table, Map<String, Object> values) throws IOException {
        String key = table.toLowerCase(Locale.ROOT);
        Integer root = rootPages.get(key);
        Integer rowidColumn = rowidColumns.get(key);
        if (root == null || rowidColumn == null) {
            throw new IOException("Cannot add rows to table " + table);
        }
        List<String> names = columns.get(key);
        long rowid = ((Number) values.get(names.get(rowidColumn))).longValue();

        java.io.ByteArrayOutputStream header = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < names.size(); i++) {
            Object value = i == rowidColumn ? null : values.get(names.get(i));
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1L : 0L;
            }
            if (value == null) {
                writeVarint(header, 0);
            } else if (value instanceof Double || value instanceof Float) {
                writeVarint(header, 7);
                long bits = Double.doubleToLongBits(((Number) value).doubleValue());
                for (int b = 7; b >= 0; b--) {
                    body.write((int) (bits >>> (8 * b)));
                }
            } else if (value instanceof Number) {
                long number = ((Number) value).longValue();
                writeVarint(header, 6);
                for (int b = 7; b >= 0; b--) {
                    body.write((int) (number >>> (8 * b)));
                }
            } else {
                byte[] text = String.valueOf(value).getBytes(textEncoding);
                writeVarint(header, 13 + 2L * text.length);
                body.write(text, 0, text.length);
            }
        }
        java.io.ByteArrayOutputStream record = new java.io.ByteArrayOutputStream();
        int headerLength = header.size() + 1;
        if (headerLength > 127) {
            headerLength++;
        }
        writeVarint(record, headerLength);
        header.writeTo(record);
        body.writeTo(record);
        java.io.ByteArrayOutputStream cell = new java.io.ByteArrayOutputStream();
        writeVarint(cell, record.size());
        writeVarint(cell, rowid);
        record.writeTo(cell);
        if (record.size() > usableSize - 35) {
            throw new IOException("Row too large for table " + table);
        }

        // Walk down the right-most edge to the last leaf, remembering the interior page above it.
        int page = root;
        int parent = -1;
        while (true) {
            int type = data[pageHeader(page)] & 0xff;
            if (type == 0x05) {
                parent = page;
                page = (int) u32(pageHeader(page) + 8);
            } else if (type == 0x0d) {
                break;
            } else {
                throw new IOException("Unexpected page type in table " + table);
            }
        }
        long lastRowid = lastRowid(page);
        if (rowid <= lastRowid) {
            throw new IOException("Row id " + rowid + " is not above the last one of table " + table);
        }
        byte[] cellBytes = cell.toByteArray();
        if (insertCell(page, 8, cellBytes)) {
            return;
        }
        // The last leaf is full: the row goes on a new leaf at the end of the file.
        int leaf = addPage();
        initPage(leaf, 0x0d);
        insertCell(leaf, 8, cellBytes);
        if (parent == -1) {
            // The root was that leaf: its rows move to a new page and the root becomes an
            // interior page over the two leaves.
            int moved = addPage();
            System.arraycopy(data, (page - 1) * pageSize, data, (moved - 1) * pageSize, pageSize);
            initPage(page, 0x05);
            setRightChild(page, leaf);
            if (!insertCell(page, 12, interiorCell(moved, lastRowid))) {
                throw new IOException("Cannot grow table " + table);
            }
        } else {
            if (!insertCell(parent, 12, interiorCell(page, lastRowid))) {
                throw new IOException("No room left in the index page of table " + table);
            }
            setRightChild(parent, leaf);
        }
    }

    private int pageHeader(int page) {
        return (page - 1) * pageSize + (page == 1 ? 100 : 0);
    }

    private long lastRowid(int leaf) {
        int header = pageHeader(leaf);
        int cells = u16(header + 3);
        if (cells == 0) {
            return 0;
        }
        int last = (leaf - 1) * pageSize + u16(header + 8 + 2 * (cells - 1));
        long[] size = varint(last);
        return varint(last + (int) size[1])[0];
    }

    /** Adds a cell after the last one of a page; false when the page has no room for it. */
    private boolean insertCell(int page, int headerSize, byte[] cell) {
        int base = (page - 1) * pageSize;
        int header = pageHeader(page);
        int cells = u16(header + 3);
        int contentStart = u16(header + 5);
        if (contentStart == 0) {
            contentStart = 65536;
        }
        int pointersEnd = header - base + headerSize + 2 * cells;
        int newStart = contentStart - cell.length;
        if (newStart < pointersEnd + 2) {
            return false;
        }
        System.arraycopy(cell, 0, data, base + newStart, cell.length);
        put16(header + headerSize + 2 * cells, newStart);
        put16(header + 3, cells + 1);
        put16(header + 5, newStart);
        return true;
    }

    private int addPage() {
        byte[] grown = new byte[data.length + pageSize];
        System.arraycopy(data, 0, grown, 0, data.length);
        data = grown;
        int pages = data.length / pageSize;
        for (int i = 0; i < 4; i++) {
            data[28 + i] = (byte) (pages >>> (24 - 8 * i));
        }
        return pages;
    }

    private void initPage(int page, int type) {
        int base = (page - 1) * pageSize;
        int header = pageHeader(page);
        java.util.Arrays.fill(data, header, base + pageSize, (byte) 0);
        data[header] = (byte) type;
        put16(header + 5, usableSize == 65536 ? 0 : usableSize);
    }

    private void setRightChild(int page, int child) {
        int header = pageHeader(page);
        for (int i = 0; i < 4; i++) {
            data[header + 8 + i] = (byte) (child >>> (24 - 8 * i));
        }
    }

    private static byte[] interiorCell(int child, long key) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < 4; i++) {
            out.write(child >>> (24 - 8 * i));
        }
        writeVarint(out, key);
        return out.toByteArray();
    }

    private void put16(int offset, int value) {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }

    private static void writeVarint(java.io.ByteArrayOutputStream out, long value) {
        if ((value & 0xff00000000000000L) != 0) {
            byte[] bytes = new byte[9];
            bytes[8] = (byte) value;
            value >>>= 8;
            for (int i = 7; i >= 0; i--) {
                bytes[i] = (byte) ((value & 0x7f) | 0x80);
                value >>>= 7;
            }
            out.write(bytes, 0, 9);
            return;
        }
        byte[] bytes = new byte[9];
        int n = 0;
        do {
            bytes[n++] = (byte) ((value & 0x7f) | 0x80);
            value >>>= 7;
        } while (value != 0);
        bytes[0] &= 0x7f;
        for (int i = n - 1; i >= 0; i--) {
            out.write(bytes[i]);
        }
    }

    private void parseColumns(String table, String sql) {
        int open = sql.indexOf('(');
        int close = sql.lastIndexOf(')');
        List<String> names = new ArrayList<>();
        if (open >= 0 && close > open) {
            String body = sql.substring(open + 1, close);
            int depth = 0;
            int start = 0;
            List<String> definitions = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                } else if (c == ',' && depth == 0) {
                    definitions.add(body.substring(start, i));
                    start = i + 1;
                }
            }
            definitions.add(body.substring(start));
            for (String definition : definitions) {
                String trimmed = definition.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                String upper = trimmed.toUpperCase(Locale.ROOT);
                if (upper.startsWith("PRIMARY ") || upper.startsWith("UNIQUE") || upper.startsWith("CHECK")
                        || upper.startsWith("FOREIGN ") || upper.startsWith("CONSTRAINT ")) {
                    continue;
                }
                String name = trimmed.split("\\s+")[0].replaceAll("^[\"'`\\[]|[\"'`\\]]$", "");
                if (upper.replaceAll("\\s+", " ").contains("INTEGER PRIMARY KEY")) {
                    rowidColumns.put(table, names.size());
                }
                names.add(name);
            }
        }
        columns.put(table, names);
    }

    /**
     * Walks a table b-tree and adds one array per row: the rowid, then the record's values.
     */
    private void readTable(int page, List<Object[]> out) throws IOException {
        int base = (page - 1) * pageSize;
        int header = page == 1 ? base + 100 : base;
        int type = data[header] & 0xff;
        int cells = u16(header + 3);
        if (type == 0x05) {
            for (int i = 0; i < cells; i++) {
                int cell = base + u16(header + 12 + 2 * i);
                readTable((int) u32(cell), out);
            }
            readTable((int) u32(header + 8), out);
        } else if (type == 0x0d) {
            for (int i = 0; i < cells; i++) {
                int cell = base + u16(header + 8 + 2 * i);
                long[] payloadSize = varint(cell);
                long[] rowid = varint(cell + (int) payloadSize[1]);
                int payloadStart = cell + (int) payloadSize[1] + (int) rowid[1];
                byte[] payload = payload(payloadStart, (int) payloadSize[0]);
                out.add(record(rowid[0], payload));
            }
        } else {
            throw new IOException("Unexpected b-tree page type " + type + " on page " + page);
        }
    }

    private byte[] payload(int start, int size) {
        int maxLocal = usableSize - 35;
        byte[] payload = new byte[size];
        if (size <= maxLocal) {
            System.arraycopy(data, start, payload, 0, size);
            return payload;
        }
        int minLocal = ((usableSize - 12) * 32 / 255) - 23;
        int local = minLocal + ((size - minLocal) % (usableSize - 4));
        if (local > maxLocal) {
            local = minLocal;
        }
        System.arraycopy(data, start, payload, 0, local);
        int copied = local;
        long overflow = u32(start + local);
        while (copied < size && overflow != 0) {
            int pageStart = (int) ((overflow - 1) * pageSize);
            int chunk = Math.min(usableSize - 4, size - copied);
            System.arraycopy(data, pageStart + 4, payload, copied, chunk);
            copied += chunk;
            overflow = u32(pageStart);
        }
        return payload;
    }

    private Object[] record(long rowid, byte[] payload) {
        long[] headerSize = varint(payload, 0);
        List<Long> types = new ArrayList<>();
        int position = (int) headerSize[1];
        while (position < headerSize[0]) {
            long[] type = varint(payload, position);
            types.add(type[0]);
            position += (int) type[1];
        }
        Object[] values = new Object[types.size() + 1];
        values[0] = rowid;
        int offset = (int) headerSize[0];
        for (int i = 0; i < types.size(); i++) {
            long type = types.get(i);
            Object value;
            int length;
            if (type == 0) {
                value = null;
                length = 0;
            } else if (type >= 1 && type <= 6) {
                length = type == 5 ? 6 : type == 6 ? 8 : (int) type;
                long number = 0;
                for (int b = 0; b < length; b++) {
                    number = (number << 8) | (payload[offset + b] & 0xff);
                }
                int shift = 64 - length * 8;
                value = shift == 0 ? number : (number << shift) >> shift;
            } else if (type == 7) {
                length = 8;
                long bits = 0;
                for (int b = 0; b < 8; b++) {
                    bits = (bits << 8) | (payload[offset + b] & 0xff);
                }
                value = Double.longBitsToDouble(bits);
            } else if (type == 8 || type == 9) {
                length = 0;
                value = type == 8 ? 0L : 1L;
            } else if (type >= 12 && type % 2 == 0) {
                length = (int) ((type - 12) / 2);
                byte[] blob = new byte[length];
                System.arraycopy(payload, offset, blob, 0, length);
                value = blob;
            } else if (type >= 13) {
                length = (int) ((type - 13) / 2);
                value = new String(payload, offset, length, textEncoding);
            } else {
                length = 0;
                value = null;
            }
            values[i + 1] = value;
            offset += length;
        }
        return values;
    }

    private long[] varint(int offset) {
        return varint(data, offset);
    }

    private static long[] varint(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 9; i++) {
            int b = bytes[offset + i] & 0xff;
            if (i == 8) {
                return new long[]{(value << 8) | b, 9};
            }
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                return new long[]{value, i + 1};
            }
        }
        return new long[]{value, 9};
    }

    private int u16(int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    private long u32(int offset) {
        return ((long) (data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
