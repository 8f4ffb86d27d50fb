/*
 * End-to-end tests that start an in-process ZooKeeper and HBase, seed one table, then call the web
 * endpoints through MockMvc and check the JSON they return. The cluster is started once before
 * every test and shut down after all of them. Its ZooKeeper port is handed to the application as
 * hbase.zookeeper.quorum. Errors are expected to come back as HTTP 200 with status 503 in the
 * body, while successes carry status 0.
 */
package uml.tech.bigdata.interfacehbase;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.NamespaceDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import uml.tech.bigdata.interfacehbase.util.HostUtil;

@SpringBootTest
@AutoConfigureMockMvc
class InterfaceHbaseApplicationTests {

    /**
     * Static, so the static setup, teardown and property source all share this single cluster.
     */
    static final HBaseTestingUtility HBASE = new HBaseTestingUtility();

    @Autowired
    MockMvc mockMvc;
    @Autowired
    HostUtil hostUtil;

    @BeforeAll
    static void startHbase() throws Exception {
        Configuration configuration = HBASE.getConfiguration();
        // A port of -1 turns off the master and region server web UIs, so the test cannot fail on
        // a busy port.
        configuration.setInt("hbase.master.info.port", -1);
        configuration.setInt("hbase.regionserver.info.port", -1);
        // Lets HBase write its logs to the local filesystem, which lacks the hflush/hsync support
        // HBase checks for by default.
        configuration.setBoolean("hbase.unsafe.stream.capability.enforce", false);
        HBASE.startMiniZKCluster();
        HBASE.startMiniHBaseCluster();
        // The namespace has to exist before the table "farm:can" can be created in it.
        HBASE.getAdmin().createNamespace(NamespaceDescriptor.create("farm").build());
        try (Table table = HBASE.createTable(TableName.valueOf("farm:can"), "info")) {
            // The keys sort as a1 < a2 < b1 < b2 < c1, and the range assertions below depend on
            // this order.
            for (String rowKey : new String[]{"a1", "a2", "b1", "b2", "c1"}) {
                table.put(new Put(Bytes.toBytes(rowKey))
                        .addColumn(Bytes.toBytes("info"), Bytes.toBytes("name"), Bytes.toBytes("v_" + rowKey)));
            }
        }
    }

    @AfterAll
    static void stopHbase() throws Exception {
        HBASE.shutdownMiniCluster();
    }

    @DynamicPropertySource
    static void hbaseProperties(DynamicPropertyRegistry registry) {
        // The lambda defers reading the port until Spring resolves the property, which comes after
        // startHbase has started ZooKeeper on a free port.
        registry.add("hbase.zookeeper.quorum", () -> "localhost:" + HBASE.getZkCluster().getClientPort());
    }

    @Test
    void docs() throws Exception {
        mockMvc.perform(get("/")).andExpect(redirectedUrl("doc.html"));
        mockMvc.perform(get("/doc.html")).andExpect(status().isOk());
        // termsOfService is built from the HostUtil string, so it follows the machine's address
        // and the configured port.
        mockMvc.perform(get("/v2/api-docs"))
                .andExpect(jsonPath("$.info.title").value("interface-hbase"))
                .andExpect(jsonPath("$.info.description").value("SQL-like queries against HBase over HTTP"))
                .andExpect(jsonPath("$.info.version").value("1.0.0"))
                .andExpect(jsonPath("$.info.termsOfService").value("http://" + hostUtil + "/doc.html"));
    }

    @Test
    void queryReadsRowsFromStartRowKeyUpToLimit() throws Exception {
        // The scan starts at a2, which is included, and the limit of 2 stops it after b1.
        mockMvc.perform(post("/hbase/query").param("ql", "select * from farm#can where startRowKey = 'a2' limit 2"))
                .andExpect(jsonPath("$.status").value(0))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].rowKey").value("a2"))
                .andExpect(jsonPath("$.data[0]['info:name']").value("v_a2"))
                .andExpect(jsonPath("$.data[1].rowKey").value("b1"));
    }

    @Test
    void countCountsRowsInRange() throws Exception {
        // The stop row is exclusive in HBase, so the range covers a2, b1 and b2, giving 3.
        mockMvc.perform(post("/hbase/count")
                        .param("ql", "select count(*) from farm#can where startRowKey = 'a2' and stopRowKey = 'c1'"))
                .andExpect(jsonPath("$.status").value(0))
                .andExpect(jsonPath("$.data").value(3));
    }

    @Test
    void testEndpoints() throws Exception {
        mockMvc.perform(post("/test/get").param("id", "7")).andExpect(jsonPath("$.data").value("7"));
        mockMvc.perform(post("/test/post").contentType(MediaType.APPLICATION_JSON).content("{\"token\":\"abc\"}"))
                .andExpect(jsonPath("$.status").value(0));
        // A failing endpoint still answers HTTP 200. The body carries status 503 and the
        // exception's simple name plus its message, with no trace field.
        mockMvc.perform(post("/test/error"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.status").value(503))
                .andExpect(jsonPath("$.message").value("ArithmeticException: / by zero"))
                .andExpect(jsonPath("$.trace").doesNotExist());
    }

    @Test
    void addressChainHeader() throws Exception {
        // With no incoming address-chain header, the response carries only this server's
        // address:port.
        mockMvc.perform(post("/test/get").param("id", "1"))
                .andExpect(header().string("address-chain", hostUtil.toString()));
        // When the header is present, this server's address is appended after " , ".
        mockMvc.perform(post("/test/get").param("id", "1").header("address-chain", "gateway:9000"))
                .andExpect(header().string("address-chain", "gateway:9000 , " + hostUtil));
    }

    @Test
    void badQlAnswers503() throws Exception {
        // An unsupported statement is rejected, and the message echoes the offending ql.
        mockMvc.perform(post("/hbase/query").param("ql", "delete from farm#can"))
                .andExpect(jsonPath("$.status").value(503))
                .andExpect(jsonPath("$.message").value(containsString("delete from farm#can")));
        // A count statement sent to the query endpoint also fails.
        mockMvc.perform(post("/hbase/query").param("ql", "select count(*) from farm#can"))
                .andExpect(jsonPath("$.status").value(503));
        // An unknown table surfaces the HBase TableNotFoundException in the message.
        mockMvc.perform(post("/hbase/count").param("ql", "select count(*) from farm#missing"))
                .andExpect(jsonPath("$.message").value(containsString("TableNotFoundException")));
        // A missing ql parameter yields a 503 whose message names the parameter.
        mockMvc.perform(post("/hbase/count"))
                .andExpect(jsonPath("$.status").value(503))
                .andExpect(jsonPath("$.message").value(containsString("'ql'")));
    }

}
