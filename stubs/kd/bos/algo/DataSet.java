// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Rows with named columns, as a query gives them. */
public class DataSet implements Iterable<Row> {
    /** "column", "column as alias" or "Cast(column as string) as alias". */
    private static final Pattern FIELD = Pattern.compile("(?i)\\s*(?:cast\\((\\S+) as (\\w+)\\)|(\\S+))(?:\\s+as\\s+(\\w+))?\\s*");

    final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    /** The stand-in's own: a data set of the named columns, each row's values in column order. */
    public static DataSet of(String[] columns, List<Object[]> values) {
        List<Row> rows = new ArrayList<>();
        for (Object[] rowValues : values) {
            Row row = new Row();
            for (int i = 0; i < columns.length; i++) {
                row.values.put(columns[i], rowValues[i]);
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** Releases the rows. */
    public void close() {
        rows.clear();
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    public DataSet select(String fields) {
        List<Row> selected = new ArrayList<>();
        for (Row row : rows) {
            Row out = new Row();
            for (String field : fields.split(",(?![^(]*\\))")) {
                Matcher matcher = FIELD.matcher(field);
                if (!matcher.matches()) {
                    throw new IllegalArgumentException(field);
                }
                String column = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
                Object value = row.get(column);
                if (matcher.group(1) != null && "string".equalsIgnoreCase(matcher.group(2)) && value != null) {
                    value = value.toString();
                }
                out.values.put(matcher.group(4) != null ? matcher.group(4) : column, value);
            }
            selected.add(out);
        }
        return new DataSet(selected);
    }

    public GroupbyDataSet groupBy(String[] columns) {
        return new GroupbyDataSet(this, columns);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right);
    }
}
