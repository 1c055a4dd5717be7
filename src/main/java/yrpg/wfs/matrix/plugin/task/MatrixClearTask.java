/*
 * Scheduled cleanup that prunes old versions of audited matrix bills, company by company. It runs
 * first over yrpg_bmnspsqb and then over yrpg_bmnspsqb_jituan, with the same rules for both.
 * Versions older than the two newest are removed one version at a time. A version is skipped if
 * any of its bills appears in yrpg_matrix_flow. The link rows are queried once into matrixFlow,
 * and each join works on copies so that set can be reused for every version of both passes.
 */
package yrpg.wfs.matrix.plugin.task;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixClearTask extends AbstractTask implements Plugin {
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //先取公司表
        QFilter stFilter = new QFilter("status","=","C");
        QFilter[] stfilters = {stFilter};
        // Company numbers of audited bills, reduced to one row per company by the groupBy that
        // follows.
        DataSet gsList = QueryServiceHelper.queryDataSet("","yrpg_bmnspsqb","yrpg_gs.number as gsNumber",stfilters,null);
        gsList = gsList.groupBy(new String[]{"gsNumber"}).finish();
        // An empty filter array reads every link row; yrpg_matrixid is later matched against the
        // string form of bill ids.
        DataSet matrixFlow = QueryServiceHelper.queryDataSet("","yrpg_matrix_flow","yrpg_matrixid",new QFilter[]{},null);
        //遍历公司列表再删数据
        for(Row gs : gsList) {
            QFilter statusFilter = new QFilter("status", "=", "C");
            QFilter companyFilter = new QFilter("yrpg_gs.number", "=", gs.getString("gsNumber"));
            QFilter[] filters = {statusFilter, companyFilter};
            DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb", "yrpg_version", filters, "yrpg_version desc", 1);
            // Companies whose top audited version is 1 or 2 have nothing to prune. With a maximum
            // of 5, versions up to 3 are candidates and 4 and 5 stay.
            int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
            if (maxVersion > 2) {
                QFilter aFilter = new QFilter("status", "=", "C");
                QFilter vFilter = new QFilter("yrpg_version", "<=", maxVersion - 2);//最近的两个不删除
                QFilter cFilter = new QFilter("yrpg_gs.number","=",gs.getString("gsNumber"));
                QFilter[] xfilters = {aFilter,vFilter,cFilter};
                DataSet version = QueryServiceHelper.queryDataSet("", "yrpg_bmnspsqb", "yrpg_version", xfilters, null);
                // Grouping yields each distinct old version once, so each version is checked and
                // deleted as a unit.
                version = version.groupBy(new String[]{"yrpg_version"}).finish();
                for (Row row : version) {
                    QFilter rFilter = new QFilter("yrpg_version", "=", row.get("yrpg_version"));
                    QFilter[] rfilters = {aFilter, rFilter,cFilter};
                    // The id is cast to a string so it can be joined with yrpg_matrixid.
                    DataSet rdata = QueryServiceHelper.queryDataSet("", "yrpg_bmnspsqb", "id", rfilters, null).select("Cast(id as string) as fid");
                    //判断是否已经进入流程
                    DataSet matrixFlow2 = matrixFlow.copy();
                    DataSet rdata2 = rdata.copy();
                    // The inner join keeps only ids of this version that have a flow link.
                    rdata2 = rdata2.join(matrixFlow2, JoinType.INNER).on("fid", "yrpg_matrixid").select(new String[]{"fid"}).finish();
                    // The delete uses the same rfilters as the query, so it removes exactly the
                    // checked bills. A single linked bill keeps the whole version.
                    if (rdata2.isEmpty()) {
                        DeleteServiceHelper.delete("yrpg_bmnspsqb", rfilters);
                    }
                    // Per-version data sets are closed each iteration; matrixFlow itself stays
                    // open for later joins.
                    rdata.close();
                    rdata2.close();
                    matrixFlow2.close();
                }
                version.close();
            }
        }
        gsList.close();


        // The second pass repeats the pruning for group bills, with the same link set and the same
        // keep-two rule.
        DataSet gsList2 = QueryServiceHelper.queryDataSet("","yrpg_bmnspsqb_jituan","yrpg_gs.number as gsNumber",new QFilter[]{new QFilter("status","=","C")},null);
        gsList2 = gsList2.groupBy(new String[]{"gsNumber"}).finish();
        for(Row gs : gsList2) {
            QFilter statusFilter = new QFilter("status", "=", "C");
            QFilter companyFilter = new QFilter("yrpg_gs.number", "=", gs.getString("gsNumber"));
            QFilter[] filters = {statusFilter, companyFilter};
            DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan", "yrpg_version", filters, "yrpg_version desc", 1);
            int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
            if (maxVersion > 2) {
                QFilter aFilter = new QFilter("status", "=", "C");
                QFilter vFilter = new QFilter("yrpg_version", "<=", maxVersion - 2);
                QFilter cFilter = new QFilter("yrpg_gs.number","=",gs.getString("gsNumber"));
                QFilter[] xfilters = {aFilter,vFilter,cFilter};
                DataSet version = QueryServiceHelper.queryDataSet("", "yrpg_bmnspsqb_jituan", "yrpg_version", xfilters, null);
                version = version.groupBy(new String[]{"yrpg_version"}).finish();
                for (Row row : version) {
                    QFilter rFilter = new QFilter("yrpg_version", "=", row.get("yrpg_version"));
                    QFilter[] rfilters = {aFilter, rFilter,cFilter};
                    DataSet rdata = QueryServiceHelper.queryDataSet("", "yrpg_bmnspsqb_jituan", "id", rfilters, null).select("Cast(id as string) as fid");
                    //判断是否已经进入流程
                    DataSet matrixFlow2 = matrixFlow.copy();
                    DataSet rdata2 = rdata.copy();
                    rdata2 = rdata2.join(matrixFlow2, JoinType.INNER).on("fid", "yrpg_matrixid").select(new String[]{"fid"}).finish();
                    if (rdata2.isEmpty()) {
                        DeleteServiceHelper.delete("yrpg_bmnspsqb_jituan", rfilters);
                    }
                    rdata.close();
                    rdata2.close();
                    matrixFlow2.close();
                }
                version.close();
            }
        }
        gsList2.close();
        // matrixFlow is closed last because both passes join against copies of it.
        matrixFlow.close();
    }
}
