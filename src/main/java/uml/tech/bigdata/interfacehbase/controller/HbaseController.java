/*
 * Exposes two POST endpoints under /hbase. Each passes the query string from the required ql
 * request parameter straight to the shared HbaseTool and wraps the answer in a Result. The query
 * endpoint stores whatever select returns as data, and the count endpoint stores whatever count
 * returns. Neither checks the string first, so any exception thrown by HbaseTool reaches the
 * global handler, which answers with a status 503 body.
 */
package uml.tech.bigdata.interfacehbase.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import sunyu.toolkit.hbase.util.HbaseTool;

import uml.tech.bigdata.interfacehbase.pojo.result.Result;

@RestController
@RequestMapping("/hbase")
@CrossOrigin
@Api(tags = "Hbase接口")
public class HbaseController {

    final HbaseTool hbaseTool;

    public HbaseController(HbaseTool hbaseTool) {
        this.hbaseTool = hbaseTool;
    }

    @PostMapping("/query")
    @ApiOperation(value = "查询hbase", notes = "查询hbase接口")
    @ApiImplicitParams({
            // This default only pre-fills the documentation page; the parameter is still required
            // on every call.
            @ApiImplicitParam(name = "ql", required = true, defaultValue = "select * from farm_can#can limit 10")
    })
    public Result query(@RequestParam(required = true) String ql) {
        Result result = new Result();
        result.setData(hbaseTool.select(ql));
        return result;
    }

    @PostMapping("/count")
    @ApiOperation(value = "统计hbase", notes = "统计hbase接口")
    @ApiImplicitParams({
            // The documented example bounds the count with startRowKey and stopRowKey conditions
            // in its where clause.
            @ApiImplicitParam(name = "ql", required = true, defaultValue = "select count(*) from can_ne#can where startRowKey = 'a8b6602983bc60ad6cd77a39aeff3a2d_20181201' and stopRowKey = 'a8b6602983bc60ad6cd77a39aeff3a2d_20181230'")
    })
    public Result count(@RequestParam(required = true) String ql) {
        Result result = new Result();
        result.setData(hbaseTool.count(ql));
        return result;
    }
}
