// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** An inner join under construction; keys match as QFilter "=" compares. */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private String leftKey;
    private String rightKey;
    private String[] columns;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftKey, String rightKey) {
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        return this;
    }

    public JoinDataSet select(String[] columns) {
        this.columns = columns;
        return this;
    }

    public DataSet finish() {
        List<Row> joined = new ArrayList<>();
        for (Row leftRow : left) {
            for (Row rightRow : right) {
                Object leftValue = leftRow.get(leftKey);
                Object rightValue = rightRow.get(rightKey);
                if (leftValue != null && rightValue != null && QFilter.compare(leftValue, rightValue) == 0) {
                    Row both = new Row();
                    both.values.putAll(rightRow.values);
                    both.values.putAll(leftRow.values);
                    Row out = new Row();
                    for (String column : columns) {
                        out.values.put(column, both.get(column));
                    }
                    joined.add(out);
                }
            }
        }
        return new DataSet(joined);
    }
}
