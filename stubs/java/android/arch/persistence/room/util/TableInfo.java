/*
 * Stand-in for the Room runtime 1.x util.TableInfo (not served by any registry): a table's
 * columns and foreign keys, either as the schema expects them or as read from a database file,
 * so that the two can be compared.
 */
package android.arch.persistence.room.util;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    /** The app declares no indices; reading a file gives an empty set. */
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /** Reads the table's columns and foreign keys from the database through PRAGMAs. */
    public static TableInfo read(SupportSQLiteDatabase database, String tableName) {
        return new TableInfo(tableName, readColumns(database, tableName), readForeignKeys(database, tableName),
                new HashSet<Index>());
    }

    private static Map<String, Column> readColumns(SupportSQLiteDatabase database, String tableName) {
        Map<String, Column> columns = new HashMap<>();
        Cursor cursor = database.query("PRAGMA table_info(`" + tableName + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int pkIndex = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                columns.put(name, new Column(name, cursor.getString(typeIndex), cursor.getInt(notNullIndex) != 0,
                        cursor.getInt(pkIndex)));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static Set<ForeignKey> readForeignKeys(SupportSQLiteDatabase database, String tableName) {
        // One foreign key may span several rows (one per column), sharing an id, ordered by seq.
        Map<Integer, TreeMap<Integer, String[]>> byId = new TreeMap<>();
        Map<Integer, String[]> heads = new HashMap<>();
        Cursor cursor = database.query("PRAGMA foreign_key_list(`" + tableName + "`)");
        try {
            int idIndex = cursor.getColumnIndex("id");
            int seqIndex = cursor.getColumnIndex("seq");
            int tableIndex = cursor.getColumnIndex("table");
            int fromIndex = cursor.getColumnIndex("from");
            int toIndex = cursor.getColumnIndex("to");
            int onDeleteIndex = cursor.getColumnIndex("on_delete");
            int onUpdateIndex = cursor.getColumnIndex("on_update");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                if (!byId.containsKey(id)) {
                    byId.put(id, new TreeMap<Integer, String[]>());
                    heads.put(id, new String[]{cursor.getString(tableIndex), cursor.getString(onDeleteIndex),
                            cursor.getString(onUpdateIndex)});
                }
                byId.get(id).put(cursor.getInt(seqIndex), new String[]{cursor.getString(fromIndex), cursor.getString(toIndex)});
            }
        } finally {
            cursor.close();
        }
        Set<ForeignKey> foreignKeys = new HashSet<>();
        for (Map.Entry<Integer, TreeMap<Integer, String[]>> entry : byId.entrySet()) {
            List<String> from = new ArrayList<>();
            List<String> to = new ArrayList<>();
            for (String[] pair : entry.getValue().values()) {
                from.add(pair[0]);
                to.add(pair[1]);
            }
            String[] head = heads.get(entry.getKey());
            foreignKeys.add(new ForeignKey(head[0], head[1], head[2], from, to));
        }
        return foreignKeys;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TableInfo)) return false;
        TableInfo other = (TableInfo) o;
        return name.equals(other.name) && columns.equals(other.columns)
                && foreignKeys.equals(other.foreignKeys) && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * name.hashCode() + columns.hashCode()) + foreignKeys.hashCode();
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + "}";
    }

    public static class Column {
        public final String name;
        /** The declared type, upper case. */
        public final String type;
        public final boolean notNull;
        /** 1-based position in the primary key, 0 when not part of it. */
        public final int primaryKeyPosition;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition) {
            this.name = name;
            this.type = type == null ? null : type.toUpperCase(Locale.US);
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Column)) return false;
            Column other = (Column) o;
            return name.equals(other.name) && notNull == other.notNull
                    && primaryKeyPosition == other.primaryKeyPosition
                    && (type == null ? other.type == null : type.equals(other.type));
        }

        @Override
        public int hashCode() {
            return 31 * name.hashCode() + primaryKeyPosition;
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + "}";
        }
    }

    public static class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames,
                          List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ForeignKey)) return false;
            ForeignKey other = (ForeignKey) o;
            return referenceTable.equals(other.referenceTable) && onDelete.equals(other.onDelete)
                    && onUpdate.equals(other.onUpdate) && columnNames.equals(other.columnNames)
                    && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return 31 * referenceTable.hashCode() + columnNames.hashCode();
        }

        @Override
        public String toString() {
            return "ForeignKey{referenceTable='" + referenceTable + "', onDelete='" + onDelete + "', onUpdate='"
                    + onUpdate + "', columnNames=" + columnNames + ", referenceColumnNames=" + referenceColumnNames + "}";
        }
    }

    /** An index of a table; only named as a type by the generated schema code. */
    public static class Index {
    }
}
