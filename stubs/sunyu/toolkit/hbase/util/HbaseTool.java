/*
 * Stand-in for sunyu.toolkit.hbase.util.HbaseTool, a library that no registry serves:
 * a small working replacement on the real HBase client, with only the members that
 * HbaseConfig and HbaseController call. It reads the ql forms that the controllers show:
 * select * | select count(*) from namespace#table
 * [where startRowKey = '...' [and stopRowKey = '...']] [limit N]
 */
package sunyu.toolkit.hbase.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.filter.FirstKeyOnlyFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class HbaseTool {
    private static final String CONDITION = "(startRowKey|stopRowKey)\\s*=\\s*'([^']*)'";
    private static final Pattern QL = Pattern.compile("\\s*select\\s+(\\*|count\\(\\*\\))\\s+from\\s+(\\S+)"
            + "(?:\\s+where\\s+(" + CONDITION + "(?:\\s+and\\s+" + CONDITION + ")?))?"
            + "(?:\\s+limit\\s+(\\d+))?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONDITIONS = Pattern.compile(CONDITION, Pattern.CASE_INSENSITIVE);

    private final Connection connection;

    public HbaseTool(String quorum, String znodeParent, int threads, Configuration extra) {
        Configuration configuration = HBaseConfiguration.create();
        configuration.set(HConstants.ZOOKEEPER_QUORUM, quorum);
        configuration.set(HConstants.ZOOKEEPER_ZNODE_PARENT, znodeParent);
        if (extra != null) {
            HBaseConfiguration.merge(configuration, extra);
        }
        try {
            connection = ConnectionFactory.createConnection(configuration, Executors.newFixedThreadPool(threads));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<Map<String, String>> select(String ql) {
        return scan(ql, "*", scanner -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Result result : scanner) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("rowKey", Bytes.toString(result.getRow()));
                for (Cell cell : result.rawCells()) {
                    row.put(Bytes.toString(CellUtil.cloneFamily(cell)) + ":" + Bytes.toString(CellUtil.cloneQualifier(cell)),
                            Bytes.toString(CellUtil.cloneValue(cell)));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public long count(String ql) {
        return scan(ql, "count(*)", scanner -> {
            long count = 0;
            for (Result ignored : scanner) {
                count++;
            }
            return count;
        });
    }

    private <T> T scan(String ql, String columns, Function<ResultScanner, T> reader) {
        Matcher matcher = QL.matcher(ql);
        if (!matcher.matches() || !matcher.group(1).equalsIgnoreCase(columns)) {
            throw new IllegalArgumentException("Unsupported ql, expected select " + columns
                    + " from namespace#table [where startRowKey = '...' and stopRowKey = '...'] [limit N]: " + ql);
        }
        Scan scan = new Scan();
        if (matcher.group(3) != null) {
            Matcher condition = CONDITIONS.matcher(matcher.group(3));
            while (condition.find()) {
                byte[] rowKey = Bytes.toBytes(condition.group(2));
                if (condition.group(1).equalsIgnoreCase("startRowKey")) {
                    scan.withStartRow(rowKey);
                } else {
                    scan.withStopRow(rowKey);
                }
            }
        }
        if (matcher.group(8) != null) {
            scan.setLimit(Integer.parseInt(matcher.group(8)));
        }
        if (columns.equals("count(*)")) {
            scan.setFilter(new FirstKeyOnlyFilter());
        }
        try (Table table = connection.getTable(TableName.valueOf(matcher.group(2).replace('#', ':')));
             ResultScanner scanner = table.getScanner(scan)) {
            return reader.apply(scanner);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
