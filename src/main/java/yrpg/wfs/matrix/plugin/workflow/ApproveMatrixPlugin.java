/*
 * Picks the approvers for one workflow node from a configurable approval matrix. calcUserIds loads
 * the bill behind the process and reads the check item whose number is the bill's entity number.
 * That check item names the fields holding company, department, expense item, amount and cost
 * center, which are read from the bill header or from each row of one entry collection. Matching
 * matrix rows come from the group tables when the company number is 10011000 and from the ordinary
 * tables otherwise; getCalcUserList or getCalcUserJiTuanList then tests each row's amount range
 * with checkAmount and returns the holders of the node's position. yrpg_matrix_flow records,
 * written by the helpers and read back by calcUserIds, keep the later nodes of one process
 * instance on the matrix rows chosen first.
 */
package yrpg.wfs.matrix.plugin.workflow;

import dm.jdbc.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class ApproveMatrixPlugin implements IWorkflowPlugin {

    /**
     * Static so that the static helper methods below log through the same logger as calcUserIds.
     */
    private static Log logger = LogFactory.getLog(ApproveMatrixPlugin.class);

    /**
     * Called by the workflow engine for a node whose plugin parameter "flag" names one matrix
     * column, such as "s3". Returns the distinct approver ids in the order they were first found.
     * Returns an empty list when no check item exists for the entity. Throws KDBizException when
     * no matrix row matches the bill's values, or when a group department's long number has fewer
     * than five segments.
     */
    @Override
    public List<Long> calcUserIds(AgentExecution execution) {
        logger.info("部门内插件");
        // The default implementation is called but its return value is dropped; the list built
        // below is what this method returns.
        IWorkflowPlugin.super.calcUserIds(execution);
        Long flowId = execution.getProcessInstanceId();
        List<Long> calcUserIds = new ArrayList<Long>();
        String pkId = execution.getBusinessKey();
        String entityNumber = execution.getEntityNumber();
        // Plugin parameters of the current node. Only the "flag" entry is read, and its toString()
        // becomes the column suffix passed to the helpers, so a node without that parameter fails
        // with a NullPointerException once a helper call is reached.
        Map param = execution.getCurrentWFPluginParams();
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(pkId, entityNumber);
        // Becomes true only for er_publicreimbursebill bills that trace back to at least one
        // er_contractbill whose scmctype number is not XNHT. It later selects matrix rows whose
        // yrpg_hetong is "1" or "0" accordingly.
        boolean is_hetong = false;
        if ("er_publicreimbursebill".equals(entityNumber)) {
            // Asks the BOTP tracker for the bills this one was created from, keyed by source
            // entity number. Only the er_contractbill ids are used, and an empty set is taken when
            // there are none.
            Map<String, HashSet<Long>> srcBills = BFTrackerServiceHelper.findSourceBills("er_publicreimbursebill", new Long[]{Long.parseLong(pkId)});
            HashSet<Long> contractIds = srcBills.getOrDefault("er_contractbill", new HashSet<>());
            QFilter contractFilter = new QFilter("id", "in", contractIds);
            // Contracts whose scmctype number is XNHT are left out, so a bill tracing back only to
            // such contracts keeps is_hetong false.
            QFilter shiJiFilter = new QFilter("scmctype.number", "!=", "XNHT");
            QFilter[] contractFilters = {contractFilter, shiJiFilter};
            DynamicObject[] contractBills = BusinessDataServiceHelper.load("er_contractbill", "id,expenseentryentity.id,expenseentryentity.orgiexpebalanceamount,expenseentryentity.reimbursedamount", contractFilters);
            logger.info("合同：" + contractBills.length);
            if (contractBills != null && contractBills.length > 0) {
                logger.info("是否合同");
                is_hetong = true;
            }
        }
        // The check item whose number equals the bill's entity number says which bill fields feed
        // the matrix lookup. Without one, every step below is skipped and an empty list is
        // returned.
        QFilter numberFilter = new QFilter("number", "=", entityNumber);
        QFilter[] numberFilters = {numberFilter};
        DynamicObject[] checkItems = BusinessDataServiceHelper.load("yrpg_matrix_checkitem", "number,name,yrpg_company,yrpg_depart,yrpg_expenseitem,yrpg_amount,yrpg_costcenter", numberFilters);
        if (checkItems != null && checkItems.length > 0) {
            // Collects the dotted settings: "fenLuEntity" holds an entry collection name, and the
            // keys company, depart, expenseitem, amount and costcenter hold field names inside
            // each entry row. A key is present only when its setting contains a dot, so later code
            // reads a missing key as "keep the header value".
            Map fenlu = new HashMap();
            Long company = null, depart = null, expenseitem = null, costcenter = null;
            String companyNumber = null, expenseitemNumber = null;
            BigDecimal amount = null;
            // Only the first check item is read, even if several share the number. Each of the
            // five settings must be non-null, because indexOf is called on it directly.
            String yrpg_company = checkItems[0].getString("yrpg_company");
            String yrpg_depart = checkItems[0].getString("yrpg_depart");
            String yrpg_expenseitem = checkItems[0].getString("yrpg_expenseitem");
            String yrpg_amount = checkItems[0].getString("yrpg_amount");
            String yrpg_costcenter = checkItems[0].getString("yrpg_costcenter");

            // A setting without a dot names a header base data field; its primary key is read now
            // and converted to Long through its string form. A setting such as "entryA.fieldB" is
            // split at the first dot into the collection "entryA" and the field "fieldB".
            if (yrpg_company.indexOf(".") == -1) {
                company = Long.parseLong(entity.getDynamicObject(yrpg_company).getPkValue() + "");
                companyNumber = entity.getDynamicObject(yrpg_company).getString("number");
            } else {
                // Each dotted setting overwrites "fenLuEntity". When several settings are dotted,
                // the last one checked (in the order company, depart, expenseitem, amount,
                // costcenter) decides the collection, and every dotted field name is then looked
                // up in that one collection.
                fenlu.put("fenLuEntity", yrpg_company.substring(0, yrpg_company.indexOf(".")));
                fenlu.put("company", yrpg_company.substring(yrpg_company.indexOf(".") + 1));
            }
            if (yrpg_depart.indexOf(".") == -1) {
                depart = Long.parseLong(entity.getDynamicObject(yrpg_depart).getPkValue() + "");
            } else {
                fenlu.put("fenLuEntity", yrpg_depart.substring(0, yrpg_depart.indexOf(".")));
                fenlu.put("depart", yrpg_depart.substring(yrpg_depart.indexOf(".") + 1));
            }
            if (yrpg_expenseitem.indexOf(".") == -1) {
                expenseitem = Long.parseLong(entity.getDynamicObject(yrpg_expenseitem).getPkValue() + "");
                expenseitemNumber = entity.getDynamicObject(yrpg_expenseitem).getString("number");
            } else {
                fenlu.put("fenLuEntity", yrpg_expenseitem.substring(0, yrpg_expenseitem.indexOf(".")));
                fenlu.put("expenseitem", yrpg_expenseitem.substring(yrpg_expenseitem.indexOf(".") + 1));
            }
            if (yrpg_amount.indexOf(".") == -1) {
                // The amount is read as a BigDecimal rather than as base data. In header mode this
                // single value is what every matrix row's range is tested against.
                amount = entity.getBigDecimal(yrpg_amount);
            } else {
                fenlu.put("fenLuEntity", yrpg_amount.substring(0, yrpg_amount.indexOf(".")));
                fenlu.put("amount", yrpg_amount.substring(yrpg_amount.indexOf(".") + 1));
            }
            if (yrpg_costcenter.indexOf(".") == -1) {
                costcenter = Long.parseLong(entity.getDynamicObject(yrpg_costcenter).getPkValue() + "");
            } else {
                fenlu.put("fenLuEntity", yrpg_costcenter.substring(0, yrpg_costcenter.indexOf(".")));
                fenlu.put("costcenter", yrpg_costcenter.substring(yrpg_costcenter.indexOf(".") + 1));
            }
            logger.info("取节点：" + param.get("flag") + "," + flowId);

            // 取该流程已记录的对照矩阵
            QFilter flowIdFilter = new QFilter("yrpg_flowid", "=", flowId + "");
            // Only records of type "in" are read, which is the only type the helpers write.
            QFilter typeFilter = new QFilter("yrpg_type", "=", "in");
            QFilter[] flowFilters = {flowIdFilter, typeFilter};
            // Matrix row ids that earlier nodes of this same process instance recorded. When this
            // list is non-empty it replaces the version filter below and tells the helpers not to
            // record again. Every node of one process run therefore draws on the same matrix rows,
            // even after a higher version exists.
            DynamicObject[] flowBills = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", flowFilters);
            List<Long> history = new ArrayList<>();
            for (DynamicObject flowBill : flowBills) {
                history.add(flowBill.getLong("yrpg_matrixid"));
                logger.info("对照矩阵id:" + flowBill.getLong("yrpg_matrixid"));
            }

            // Entry mode: at least one setting was dotted, so approvers are worked out once per
            // entry row and merged without duplicates. The history list and flag are read once
            // before the loop, so every row in this call uses the same version-or-history filter.
            // Records saved while handling one row do not narrow the rows handled after it.
            if (fenlu.get("fenLuEntity") != null) {
                String fenLuEntity = fenlu.get("fenLuEntity").toString();
                DynamicObjectCollection fenLuBills = entity.getDynamicObjectCollection(fenLuEntity);
                for (int i = 0; i < fenLuBills.size(); i++) {
                    logger.info("--------------" + (i + 1) + "------------");
                    DynamicObject bill = fenLuBills.get(i);
                    // Mapped values are re-read from each entry row, and unmapped ones keep the
                    // header value read above. The cast to Long requires the entry field's primary
                    // key to be a Long; the header path instead converts through a string.
                    company = fenlu.get("company") == null ? company : (Long) bill.getDynamicObject(fenlu.get("company").toString()).getPkValue();
                    depart = fenlu.get("depart") == null ? depart : (Long) bill.getDynamicObject(fenlu.get("depart").toString()).getPkValue();
                    expenseitem = fenlu.get("expenseitem") == null ? expenseitem : (Long) bill.getDynamicObject(fenlu.get("expenseitem").toString()).getPkValue();
                    expenseitemNumber = fenlu.get("expenseitem") == null ? expenseitemNumber : bill.getDynamicObject(fenlu.get("expenseitem").toString()).getString("number");
                    costcenter = fenlu.get("costcenter") == null ? costcenter : (Long) bill.getDynamicObject(fenlu.get("costcenter").toString()).getPkValue();
                    amount = fenlu.get("amount") == null ? amount : bill.getBigDecimal(fenlu.get("amount").toString());
                    // companyNumber is refreshed per row as well, so one bill can send some entry
                    // rows to the group tables and others to the ordinary tables.
                    companyNumber = fenlu.get("company") == null ? companyNumber : bill.getDynamicObject(fenlu.get("company").toString()).getString("number");

                    // A company number of 10011000 selects the group tables yrpg_bmnspsqb_jituan
                    // and yrpg_rgb_jituan. The company is then matched by a number taken from the
                    // department's organisation tree rather than by the company id.
                    if ("10011000".equals(companyNumber)) {
                        // 集团使用
                        String gsNumber = null;
                        // 根据部门逻辑 查询到上一级
                        DynamicObject bos = BusinessDataServiceHelper.loadSingle(depart, "bos_adminorg");
                        DynamicObjectCollection structures = bos.getDynamicObjectCollection("structure");
                        for (DynamicObject structure : structures) {
                            // Only the structure entry whose view number is "01" is used. If no
                            // entry has that view, gsNumber stays null and the version and matrix
                            // queries below filter on a null company number.
                            if (!"01".equals(structure.getDynamicObject("view").getString("number"))) {
                                continue;
                            }
                            // The long number is split on "!" and its fifth segment becomes the
                            // company number; for example, "a!b!c!d!e!f" gives "e". A department
                            // whose long number has four or fewer segments is rejected with
                            // KDBizException, since index 4 would not exist.
                            String[] longnumbers = structure.getString("longnumber").split("!");
                            if (longnumbers.length < 5) {
                                throw new KDBizException("费用承担部门请选择具体的部门，不要选择公司！");
                            }
                            gsNumber = longnumbers[4];
                            logger.info("集团-长编码：" + structure.getString("longnumber"));
                            logger.info("集团-长名称：" + structure.getString("fullname"));
                            break;
                        }
                        QFilter[] filters = {new QFilter("status", "=", "C"), new QFilter("yrpg_gs.number", "=", gsNumber)};
                        // Fetches at most one matrix row with status "C" for this company, ordered
                        // by yrpg_version descending, to learn the highest version.
                        DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan", "yrpg_version", filters, "yrpg_version desc", 1);
                        // With no such row found, version 1 is used.
                        int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
                        logger.info("集团-当前最新版本：" + maxVersion);
                        // 根据公司，部门，费用项目，金额，成本中心，版本，业务类型从 对照矩阵表取对应节点的审批人员
                        QFilter companyFilter = new QFilter("yrpg_gs.number", "=", gsNumber);
                        // Department, expense item and cost center each match either the bill's
                        // value or a matrix row that leaves the field empty, so blank matrix cells
                        // act as wildcards.
                        QFilter departFilter = new QFilter("yrpg_bm.id", "=", depart).or(QFilter.isNull("yrpg_bm")).or(QFilter.emptyOrNotExists("yrpg_bm"));
                        QFilter expenseitemFilter = new QFilter("yrpg_fyxm2.id", "=", expenseitem).or(QFilter.isNull("yrpg_fyxm2")).or(QFilter.emptyOrNotExists("yrpg_fyxm2"));
                        // yrpg_billtype is a multi-select base data field. This filter keeps the
                        // matrix rows whose selection includes the check item loaded above.
                        QFilter billTypeFilter = new QFilter("yrpg_billtype.fbasedataid.id", "=", checkItems[0].getPkValue());
                        QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                        QFilter statusFilter = new QFilter("status", "=", "C");
                        QFilter enableFilter = new QFilter("enable", "=", "1");
                        // The last two elements are chosen per call. The first selects the rows
                        // recorded in history if there are any, and otherwise the rows of the
                        // highest version. The second applies only to er_publicreimbursebill: a
                        // yrpg_hetong value matching is_hetong or left empty. For any other entity
                        // that element is null.
                        QFilter[] cFilters = {
                                companyFilter,
                                departFilter,
                                expenseitemFilter,
                                billTypeFilter,
                                costFilter,
                                statusFilter,
                                enableFilter,
                                history.size() > 0 ? new QFilter("id", "in", history) : new QFilter("yrpg_version", "=", maxVersion),
                                "er_publicreimbursebill".equals(entityNumber) ? new QFilter("yrpg_hetong", "=", (is_hetong ? "1" : "0")).or(QFilter.emptyOrNotExists("yrpg_hetong")) : null
                        };
                        logger.info("部门内行数："+cFilters.toString());
                        logger.info("company：" + company);
                        logger.info("depart：" + depart);
                        logger.info("yrpg_fyxm2：" + expenseitem);
                        logger.info("yrpg_billtype：" + checkItems[0].getPkValue());
                        logger.info("yrpg_costcenter：" + costcenter);
                        // Sorted by version, then cost center, department and expense item, all
                        // descending. The helpers return as soon as one row yields approvers, so
                        // this order decides which of several matching rows is used. For example,
                        // under history more than one recorded row can match.
                        DynamicObject[] bmnspsqBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan", "yrpg_gs,yrpg_bm,yrpg_fyxm1,yrpg_fyxm2,yrpg_billtype,yrpg_jefw,yrpg_s1,yrpg_s2,yrpg_s3,yrpg_s4,yrpg_s5,yrpg_s6,yrpg_s7,yrpg_s8,yrpg_s9,yrpg_s10,yrpg_s11,yrpg_s12,yrpg_s13,yrpg_s14,yrpg_s15,yrpg_version,yrpg_fyxm2,yrpg_costcenter", cFilters, "yrpg_version desc,yrpg_costcenter desc,yrpg_bm desc,yrpg_fyxm2 desc");
                        logger.info("部门内行数："+bmnspsqBills.length);
                        // No matrix row matched, so the node cannot be assigned. The exception
                        // ends the whole call, including any entry rows already handled.
                        if (bmnspsqBills == null || bmnspsqBills.length <= 0) {
                            throw new KDBizException("未找到对应的审批矩阵数据!");
                        }

                        List<Long> userIds = new ArrayList<>();
                        // For er_tripreqbill with expense item number EXP014.012, each traveler of
                        // the first trip entry row is passed as userId in turn, and their results
                        // are concatenated, so approvers are chosen relative to each traveler's
                        // position. Any other bill passes its creator. The first trip entry row
                        // must exist, since get(0) is called on it.
                        if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                            // 获取差旅申请单出差人员明细
                            DynamicObjectCollection tripentry = entity.getDynamicObjectCollection("tripentry");
                            DynamicObjectCollection travelers = tripentry.get(0).getDynamicObjectCollection("travelers");
                            for (DynamicObject traveler : travelers) {
                                DynamicObject basedataObj = traveler.getDynamicObject("fbasedataid");
                                Object userId = basedataObj.getPkValue();
                                // Each traveler line is a multi-select base data entry. Its
                                // fbasedataid primary key is the id the helper compares with
                                // yrpg_user.id.
                                List<Long> result = getCalcUserJiTuanList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, userId);
                                userIds.addAll(result);
                            }
                        } else {
                            userIds = getCalcUserJiTuanList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, entity.getDynamicObject("creator").getPkValue());
                        }
                        // Merges while keeping first-seen order and skipping ids already present,
                        // so an approver found for several travelers or entry rows appears once.
                        for (Long userId : userIds) {
                            if (!calcUserIds.contains(userId)) {
                                calcUserIds.add(userId);
                            }
                        }
                    } else {
                        // Non-group rows use yrpg_bmnspsqb and yrpg_rgb, and match the company by
                        // id instead of by a number derived from the department.
                        QFilter[] filters = {new QFilter("status", "=", "C"), new QFilter("yrpg_gs.id", "=", company)};
                        DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb", "yrpg_version", filters, "yrpg_version desc", 1);
                        int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
                        logger.info("当前最新版本：" + maxVersion);
                        // 根据公司，部门，费用项目，金额，成本中心，版本，业务类型从 对照矩阵表取对应节点的审批人员
                        QFilter companyFilter = new QFilter("yrpg_gs.id", "=", company);
                        QFilter departFilter = new QFilter("yrpg_bm.id", "=", depart).or(QFilter.isNull("yrpg_bm")).or(QFilter.emptyOrNotExists("yrpg_bm"));
                        QFilter expenseitemFilter = new QFilter("yrpg_fyxm2.id", "=", expenseitem).or(QFilter.isNull("yrpg_fyxm2")).or(QFilter.emptyOrNotExists("yrpg_fyxm2"));
                        QFilter billTypeFilter = new QFilter("yrpg_billtype.fbasedataid.id", "=", checkItems[0].getPkValue());
                        QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                        QFilter statusFilter = new QFilter("status", "=", "C");
                        QFilter enableFilter = new QFilter("enable", "=", "1");
                        QFilter[] cFilters = {
                                companyFilter,
                                departFilter,
                                expenseitemFilter,
                                billTypeFilter,
                                costFilter,
                                statusFilter,
                                enableFilter,
                                history.size() > 0 ? new QFilter("id", "in", history) : new QFilter("yrpg_version", "=", maxVersion),
                                "er_publicreimbursebill".equals(entityNumber) ? new QFilter("yrpg_hetong", "=", (is_hetong ? "1" : "0")).or(QFilter.emptyOrNotExists("yrpg_hetong")) : null
                        };
                        logger.info("部门内行数："+cFilters.toString());
                        logger.info("company：" + company);
                        logger.info("depart：" + depart);
                        logger.info("yrpg_fyxm2：" + expenseitem);
                        logger.info("yrpg_billtype：" + checkItems[0].getPkValue());
                        logger.info("yrpg_costcenter：" + costcenter);
                        // Same column list and ordering as the group query; only the table and the
                        // company filter differ.
                        DynamicObject[] bmnspsqBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb", "yrpg_gs,yrpg_bm,yrpg_fyxm1,yrpg_fyxm2,yrpg_billtype,yrpg_jefw,yrpg_s1,yrpg_s2,yrpg_s3,yrpg_s4,yrpg_s5,yrpg_s6,yrpg_s7,yrpg_s8,yrpg_s9,yrpg_s10,yrpg_s11,yrpg_s12,yrpg_s13,yrpg_s14,yrpg_s15,yrpg_version,yrpg_fyxm2,yrpg_costcenter", cFilters, "yrpg_version desc,yrpg_costcenter desc,yrpg_bm desc,yrpg_fyxm2 desc");
                        logger.info("部门内行数："+bmnspsqBills.length);
                        if (bmnspsqBills == null || bmnspsqBills.length <= 0) {
                            throw new KDBizException("未找到对应的审批矩阵数据!");
                        }

                        List<Long> userIds = new ArrayList<>();
                        if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                            // 获取差旅申请单出差人员明细
                            DynamicObjectCollection tripentry = entity.getDynamicObjectCollection("tripentry");
                            DynamicObjectCollection travelers = tripentry.get(0).getDynamicObjectCollection("travelers");
                            for (DynamicObject traveler : travelers) {
                                DynamicObject basedataObj = traveler.getDynamicObject("fbasedataid");
                                Object userId = basedataObj.getPkValue();
                                List<Long> result = getCalcUserList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, userId);
                                userIds.addAll(result);
                            }
                        } else {
                            userIds = getCalcUserList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, entity.getDynamicObject("creator").getPkValue());
                        }
                        for (Long userId : userIds) {
                            if (!calcUserIds.contains(userId)) {
                                calcUserIds.add(userId);
                            }
                        }
                    }
                }
            } else {

                // Header mode for the group company: the same lookup as the entry-mode group
                // branch, run once on the header values and returning directly.
                if ("10011000".equals(companyNumber)) {
                    // 集团使用
                    String gsNumber = null;
                    // 根据部门逻辑 查询到上一级
                    DynamicObject bos = BusinessDataServiceHelper.loadSingle(depart, "bos_adminorg");
                    DynamicObjectCollection structures = bos.getDynamicObjectCollection("structure");
                    for (DynamicObject structure : structures) {
                        if (!"01".equals(structure.getDynamicObject("view").getString("number"))) {
                            continue;
                        }
                        String[] longnumbers = structure.getString("longnumber").split("!");
                        if (longnumbers.length < 5) {
                            throw new KDBizException("费用承担部门请选择具体的部门，不要选择公司！");
                        }
                        gsNumber = longnumbers[4];
                        logger.info("集团-长编码：" + structure.getString("longnumber"));
                        logger.info("集团-长名称：" + structure.getString("fullname"));
                        break;
                    }
                    QFilter[] filters = {new QFilter("status", "=", "C"), new QFilter("yrpg_gs.number", "=", gsNumber)};
                    // In header mode the department comes from a plain header setting. A dotted
                    // department setting would have sent control to entry mode instead.
                    DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan", "yrpg_version", filters, "yrpg_version desc", 1);
                    int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
                    logger.info("集团-当前最新版本：" + maxVersion);
                    // 根据公司，部门，费用项目，金额，成本中心，版本，业务类型从 对照矩阵表取对应节点的审批人员
                    QFilter companyFilter = new QFilter("yrpg_gs.number", "=", gsNumber);
                    QFilter departFilter = new QFilter("yrpg_bm.id", "=", depart).or(QFilter.isNull("yrpg_bm")).or(QFilter.emptyOrNotExists("yrpg_bm"));
                    QFilter expenseitemFilter = new QFilter("yrpg_fyxm2.id", "=", expenseitem).or(QFilter.isNull("yrpg_fyxm2")).or(QFilter.emptyOrNotExists("yrpg_fyxm2"));
                    QFilter billTypeFilter = new QFilter("yrpg_billtype.fbasedataid.id", "=", checkItems[0].getPkValue());
                    QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                    QFilter statusFilter = new QFilter("status", "=", "C");
                    QFilter enableFilter = new QFilter("enable", "=", "1");
                    QFilter[] cFilters = {
                            companyFilter,
                            departFilter,
                            expenseitemFilter,
                            billTypeFilter,
                            costFilter,
                            statusFilter,
                            enableFilter,
                            history.size() > 0 ? new QFilter("id", "in", history) : new QFilter("yrpg_version", "=", maxVersion),
                            "er_publicreimbursebill".equals(entityNumber) ? new QFilter("yrpg_hetong", "=", (is_hetong ? "1" : "0")).or(QFilter.emptyOrNotExists("yrpg_hetong")) : null
                    };
                    logger.info("部门内行数："+enableFilter.toString());
                    logger.info("company：" + company);
                    logger.info("depart：" + depart);
                    logger.info("yrpg_fyxm2：" + expenseitem);
                    logger.info("yrpg_billtype：" + checkItems[0].getPkValue());
                    logger.info("yrpg_costcenter：" + costcenter);
                    DynamicObject[] bmnspsqBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan", "yrpg_gs,yrpg_bm,yrpg_fyxm1,yrpg_fyxm2,yrpg_billtype,yrpg_jefw,yrpg_s1,yrpg_s2,yrpg_s3,yrpg_s4,yrpg_s5,yrpg_s6,yrpg_s7,yrpg_s8,yrpg_s9,yrpg_s10,yrpg_s11,yrpg_s12,yrpg_s13,yrpg_s14,yrpg_s15,yrpg_version,yrpg_fyxm2,yrpg_costcenter", cFilters, "yrpg_version desc,yrpg_costcenter desc,yrpg_bm desc,yrpg_fyxm2 desc");
                    logger.info("部门内行数："+bmnspsqBills.length);
                    // This branch returns on success and throws right after, so a group company
                    // never reaches the non-group code below.
                    if (bmnspsqBills != null && bmnspsqBills.length > 0) {
                        List<Long> userIds = new ArrayList<>();
                        if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                            // 获取差旅申请单出差人员明细
                            DynamicObjectCollection tripentry = entity.getDynamicObjectCollection("tripentry");
                            DynamicObjectCollection travelers = tripentry.get(0).getDynamicObjectCollection("travelers");
                            for (DynamicObject traveler : travelers) {
                                DynamicObject basedataObj = traveler.getDynamicObject("fbasedataid");
                                Object userId = basedataObj.getPkValue();
                                List<Long> result = getCalcUserJiTuanList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, userId);
                                userIds.addAll(result);
                            }
                        } else {
                            // Outside the EXP014.012 trip case, group header mode measures the
                            // chain from the bill's creator.
                            userIds = getCalcUserJiTuanList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, entity.getDynamicObject("creator").getPkValue());
                        }
                        for (Long userId : userIds) {
                            if (!calcUserIds.contains(userId)) {
                                calcUserIds.add(userId);
                            }
                        }
                        return calcUserIds;
                    }
                    throw new KDBizException("未找到对应的审批矩阵数据!");
                }

                // Header mode for any other company: a single lookup in the ordinary tables, whose
                // merged result is returned at the end of the method.
                QFilter[] filters = {new QFilter("status", "=", "C"), new QFilter("yrpg_gs.id", "=", company)};
                DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb", "yrpg_version", filters, "yrpg_version desc", 1);
                int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
                logger.info("当前最新版本：" + maxVersion);
                // 根据公司，部门，费用项目，金额，成本中心，版本，业务类型从 对照矩阵表取对应节点的审批人员
                QFilter companyFilter = new QFilter("yrpg_gs.id", "=", company);
                QFilter departFilter = new QFilter("yrpg_bm.id", "=", depart).or(QFilter.isNull("yrpg_bm")).or(QFilter.emptyOrNotExists("yrpg_bm"));
                QFilter expenseitemFilter = new QFilter("yrpg_fyxm2.id", "=", expenseitem).or(QFilter.isNull("yrpg_fyxm2")).or(QFilter.emptyOrNotExists("yrpg_fyxm2"));
                QFilter billTypeFilter = new QFilter("yrpg_billtype.fbasedataid.id", "=", checkItems[0].getPkValue());
                QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                QFilter statusFilter = new QFilter("status", "=", "C");
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter[] cFilters = {
                        companyFilter,
                        departFilter,
                        expenseitemFilter,
                        billTypeFilter,
                        costFilter,
                        statusFilter,
                        enableFilter,
                        history.size() > 0 ? new QFilter("id", "in", history) : new QFilter("yrpg_version", "=", maxVersion),
                        "er_publicreimbursebill".equals(entityNumber) ? new QFilter("yrpg_hetong", "=", (is_hetong ? "1" : "0")).or(QFilter.emptyOrNotExists("yrpg_hetong")) : null
                };
                logger.info("部门内行数："+enableFilter.toString());
                logger.info("company：" + company);
                logger.info("depart：" + depart);
                logger.info("yrpg_fyxm2：" + expenseitem);
                logger.info("yrpg_billtype：" + checkItems[0].getPkValue());
                logger.info("yrpg_costcenter：" + costcenter);
                DynamicObject[] bmnspsqBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb", "yrpg_gs,yrpg_bm,yrpg_fyxm1,yrpg_fyxm2,yrpg_billtype,yrpg_jefw,yrpg_s1,yrpg_s2,yrpg_s3,yrpg_s4,yrpg_s5,yrpg_s6,yrpg_s7,yrpg_s8,yrpg_s9,yrpg_s10,yrpg_s11,yrpg_s12,yrpg_s13,yrpg_s14,yrpg_s15,yrpg_version,yrpg_fyxm2,yrpg_costcenter", cFilters, "yrpg_version desc,yrpg_costcenter desc,yrpg_bm desc,yrpg_fyxm2 desc");

                logger.info("部门内行数："+bmnspsqBills.length);
                if (bmnspsqBills == null || bmnspsqBills.length <= 0) {
                    throw new KDBizException("未找到对应的审批矩阵数据!");
                }

                List<Long> userIds = new ArrayList<>();
                // The traveler loop requires the trip entry's travelers collection; with no
                // travelers, userIds stays empty and the method returns without approvers.
                if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                    // 获取差旅申请单出差人员明细
                    DynamicObjectCollection tripentry = entity.getDynamicObjectCollection("tripentry");
                    DynamicObjectCollection travelers = tripentry.get(0).getDynamicObjectCollection("travelers");
                    for (DynamicObject traveler : travelers) {
                        DynamicObject basedataObj = traveler.getDynamicObject("fbasedataid");
                        Object userId = basedataObj.getPkValue();
                        List<Long> result = getCalcUserList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, userId);
                        userIds.addAll(result);
                    }
                } else {
                    userIds = getCalcUserList(bmnspsqBills, amount, param.get("flag").toString(), depart, costcenter, expenseitemNumber, entityNumber, entity, flowId, history.size() != 0, entity.getDynamicObject("creator").getPkValue());
                }
                for (Long userId : userIds) {
                    if (!calcUserIds.contains(userId)) {
                        calcUserIds.add(userId);
                    }
                }
            }
        }
        // Returns an empty list when no check item exists, and otherwise the merged approvers. The
        // list can also be empty when matrix rows matched but the helpers found no holder.
        return calcUserIds;
    }

    /**
     * 校验金额是不是所属费用范围
     *
     * @param amount 金额
     * @param jefw   金额范围
     * @return boolean true:在范围内 false:不在范围
     */
    public static boolean checkAmount(BigDecimal amount, String jefw) {
        // The range has the form "lower,upper", with "(" or "[" opening the lower bound and ")" or
        // "]" closing the upper bound, for example "[0,5000)" or "(5000,∞)". Only outer whitespace
        // is trimmed, so a space after the comma reaches new BigDecimal and throws
        // NumberFormatException.
        jefw = jefw.trim();
        // The split yields the two bounds. A string without a comma leaves only jefws[0], and the
        // read of jefws[1] below then throws ArrayIndexOutOfBoundsException.
        String[] jefws = jefw.split(",");
        // Exclusive lower bound: an amount of 5000 against "(5000" compares as 0 and is rejected,
        // while 5000.01 passes. A bound containing ∞, or starting with neither bracket, is not
        // checked, which leaves that side open.
        if (jefws[0].startsWith("(") && jefws[0].substring(1).indexOf("∞") < 0) {
            //大于的情况先处理
            if (amount.compareTo(new BigDecimal(jefws[0].substring(1))) <= 0) {
                //小于或等于
                return false;
            }
        }
        // Inclusive lower bound: only amounts strictly below it fail, so 5000 passes "[5000".
        if (jefws[0].startsWith("[") && jefws[0].substring(1).indexOf("∞") < 0) {
            if (amount.compareTo(new BigDecimal(jefws[0].substring(1))) < 0) {
                //小于
                return false;
            }
        }
        // Exclusive upper bound: with "[0,5000)", an amount of 5000 gives compareTo 0 and returns
        // false, while 4999.99 passes.
        if (jefws[1].endsWith(")") && jefws[1].substring(0, jefws[1].length() - 1).indexOf("∞") < 0) {
            if (amount.compareTo(new BigDecimal(jefws[1].substring(0, jefws[1].length() - 1))) >= 0) {
                //大于或等于
                return false;
            }
        }
        // Inclusive upper bound: 5000 passes "5000]", and 5000.01 fails.
        if (jefws[1].endsWith("]") && jefws[1].substring(0, jefws[1].length() - 1).indexOf("∞") < 0) {
            if (amount.compareTo(new BigDecimal(jefws[1].substring(0, jefws[1].length() - 1))) > 0) {
                //大于
                return false;
            }
        }
        // Reached when neither bound rejected the amount, including when both bounds were skipped.
        return true;
    }

    /**
     * For one node column (flag), walks the matrix rows in the given order and returns the
     * approvers from the first row that produces any. A row is skipped when its amount range
     * fails, its column for the node is empty, or its position has no holder. userId is the person
     * the chain is measured from, the creator or a traveler, and it decides from which column
     * onward nodes apply. Holders come from yrpg_rgb, filtered by department, cost center
     * (matching or blank), enable "1" and status "C".
     */
    public static List<Long> getCalcUserList(DynamicObject[] bmnspsqBills, BigDecimal amount, String flag, Long depart, Long costcenter,
                                          String expenseitemNumber, String entityNumber, DynamicObject entity, Long flowId, boolean isHistory, Object userId) {
        logger.info("****************" + flag + "********************");
        int bmnspsqBillIndex = 1;
        for (DynamicObject bmnspsqBill : bmnspsqBills) {
            logger.info("参数123：" + bmnspsqBillIndex++ + "-" + bmnspsqBill.getString("number") + "," + amount + "," + flag + "," + depart + "," + costcenter + "," + expenseitemNumber + "," + entityNumber + "," + flowId + "," + isHistory);
            // A new yrpg_matrix_flow object is prepared for every row. It is saved only for the
            // row that supplies the approvers, only when isHistory is false, and only when no
            // record for this flow and row exists yet.
            DynamicObject flow = BusinessDataServiceHelper.newDynamicObject("yrpg_matrix_flow");
            flow.set("yrpg_flowid", flowId);
            flow.set("yrpg_type", "in");
            String yrpg_jefw = bmnspsqBill.getString("yrpg_jefw");
            logger.info("判断金额yrpg_jefw:" + yrpg_jefw + "-" + bmnspsqBill.getString("number"));
            // A row with an empty amount range is never used, whatever the amount.
            if (StringUtil.isNotEmpty(yrpg_jefw) && checkAmount(amount, yrpg_jefw)) {
                logger.info("判断金额yrpg_jefw通过" + bmnspsqBill.getString("number"));
                // The node's position is read from the column named by flag; for example, flag
                // "s4" reads yrpg_s4. A row with nothing in that column is skipped.
                DynamicObject ganwei = bmnspsqBill.getDynamicObject("yrpg_" + flag);
                if (ganwei != null) {
                    logger.info("ganwei:" + ganwei.getString("number") + "-" + bmnspsqBill.getString("number"));
                    // Special case for the first node: when column s1 holds position GW0001, its
                    // holders are looked up directly, without looking at userId or at the user's
                    // place in the row.
                    if ("s1".equals(flag) && "GW0001".equals(ganwei.getString("number"))) {
                        QFilter curFilters[] = {
                                new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_" + flag).getString("number")),
                                new QFilter("yrpg_depart.id", "=", depart),
                                new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                new QFilter("enable", "=", "1"),
                                new QFilter("status", "=", "C")
                        };
                        logger.info("curFilters1122:" + curFilters.toString());
                        // Holders are sorted by cost center descending. The first holder decides
                        // below whether records with or without a cost center are kept.
                        DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                        logger.info("curRgbUserqwe:" + curRgbUser.length);
                        if (curRgbUser.length > 0) {
                            // isHistory means calcUserIds already found recorded rows for this
                            // process, so nothing is written. Otherwise the row is recorded once,
                            // and the lookup first checks that the same flow and row pair is not
                            // already stored.
                            if (!isHistory) {
                                logger.info("是否保存:" + !isHistory);
                                QFilter matFilters[] = {
                                        new QFilter("yrpg_flowid", "=", flowId + ""),
                                        new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue() + ""),
                                        new QFilter("yrpg_type", "=", "in")
                                };
                                DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
                                if (matFlow == null || matFlow.length == 0) {
                                    flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
                                    SaveServiceHelper.save(new DynamicObject[]{flow});
                                    logger.info("保存:已保存," + flowId + ",yrpg_matrixid");
                                }
                            }
                            logger.info("取人员：" + curRgbUser[0].getDynamicObject("yrpg_user").getPkValue());
                            List<Long> userIds = new ArrayList<>();
                            // Keeps only holders whose cost center presence matches the first
                            // record. If the first has a cost center, holders without one are
                            // dropped, and the reverse. For example, records A and B with a cost
                            // center and C without give A and B when A comes first.
                            int exists = curRgbUser[0].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                            for (int i = 0; i < curRgbUser.length; i++) {
                                int cur_exists = curRgbUser[i].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                if (exists == cur_exists) {
                                    userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
                                }
                            }
                            return userIds;
                        }
                    } else {
                        // startIndex marks the first column that counts when placing the user. For
                        // any node other than s1, it moves to 2 when s1 is empty or holds GW0001,
                        // so that first-column position never counts as the user's own place. For
                        // example, flag "s3" with s1 = GW0001 scans s2 to s15.
                        int startIndex = 1;
                        if (!"s1".equals(flag) && (bmnspsqBill.getDynamicObject("yrpg_s1") == null || "GW0001".equals(bmnspsqBill.getDynamicObject("yrpg_s1").getString("number")))) {
                            startIndex = 2;
                        }
                        // Position numbers of every filled column from startIndex to s15. The
                        // columns run from 1 to 15, which is why the loop bound is 16.
                        List<String> gwNumber = new ArrayList<>();
                        for (int m = startIndex; m < 16; m++) {
                            if (bmnspsqBill.getDynamicObject("yrpg_s" + m) != null) {
                                gwNumber.add(bmnspsqBill.getDynamicObject("yrpg_s" + m).getString("number"));
                            }
                        }
                        logger.info("该矩阵所有岗位：" + bmnspsqBill.getString("number") + "-" + gwNumber.toString());
                        QFilter gwFilter = new QFilter("yrpg_gw.number", "in", gwNumber);
                        QFilter dptFilter = new QFilter("yrpg_depart.id", "=", depart);
                        QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                        QFilter enableFilter = new QFilter("enable", "=", "1");
                        // Finds userId's own holding of one of this row's positions in the same
                        // department and cost center scope; GW0004 holdings are ignored. When
                        // several match, rgbUser[0] after the cost center sort is the one used.
                        QFilter userFilter = new QFilter("yrpg_user.id", "=", userId);
                        QFilter statusFilter = new QFilter("status", "=", "C");
                        QFilter zeFilter = new QFilter("yrpg_gw.number", "!=", "GW0004");
                        QFilter eFilters[] = {gwFilter, dptFilter, costFilter, enableFilter, userFilter, statusFilter, zeFilter};
                        DynamicObject rgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", eFilters, "yrpg_costcenter desc");
                        logger.info("rgbUser：" + rgbUser.length);

                        // 查询该人员所在岗位是否有多个人员
                        boolean isSoleHolder = true;
                        if (rgbUser != null && rgbUser.length > 0) {
                            // Counts all holders of the user's first matched position, whoever
                            // they are, under the same scope. More than one holder means the user
                            // shares the position.
                            QFilter gwFilter2 = new QFilter("yrpg_gw.number", "=", rgbUser[0].getDynamicObject("yrpg_gw").getString("number"));
                            QFilter dptFilter2 = new QFilter("yrpg_depart.id", "=", depart);
                            QFilter costFilter2 = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                            QFilter enableFilter2 = new QFilter("enable", "=", "1");
                            QFilter statusFilter2 = new QFilter("status", "=", "C");
                            QFilter zeFilter2 = new QFilter("yrpg_gw.number", "!=", "GW0004");
                            QFilter eFilters2[] = {gwFilter2, dptFilter2, costFilter2, enableFilter2, statusFilter2, zeFilter2};
                            DynamicObject rgbUser2[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", eFilters2, "yrpg_costcenter desc");
                            logger.info("查询重复节点有几个人员审批：" + rgbUser2.length);
                            if (rgbUser2.length > 1) {
                                isSoleHolder = false;
                            }
                        }
                        // Taken when the user holds a matrix position alone, and for the
                        // EXP014.012 trip case even when the position is shared. ownColumn is the
                        // first column from startIndex that holds that position, or 0 if none
                        // does.
                        if (rgbUser != null && rgbUser.length > 0 && (isSoleHolder || (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)))) {
                            //判断有没有重复人员
                            String sameGw = rgbUser[0].getDynamicObject("yrpg_gw").getString("number");
                            int ownColumn = 0;
                            for (int m = startIndex; m < 16; m++) {
                                if (bmnspsqBill.getDynamicObject("yrpg_s" + m) != null && sameGw.equals(bmnspsqBill.getDynamicObject("yrpg_s" + m).getString("number"))) {
                                    ownColumn = m;
                                    break;
                                }
                            }
                            logger.info("sameGw：" + sameGw);
                            logger.info("count：" + ownColumn);

                            // 有出差单的处理逻辑
                            int next = 0;
                            // next is the first column after ownColumn whose position has an enabled,
                            // audited holder in the department. It stays 0 when there is none; no
                            // node is s0, so the trip case then falls through to the next matrix
                            // row.
                            if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                                // Example: ownColumn 2, s3 empty, s4 filled but with no holder, s5
                                // staffed. The loop queries only s4 and s5 and sets next to 5, so
                                // only node s5 is taken from this row.
                                for (int n = ownColumn + 1; n < 16; n++) {
                                    if (bmnspsqBill.getDynamicObject("yrpg_s" + n) != null) {
                                        QFilter curFilters[] = {
                                                new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_s" + n).getString("number")),
                                                new QFilter("yrpg_depart.id", "=", depart),
                                                new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                                new QFilter("enable", "=", "1"),
                                                new QFilter("status", "=", "C")
                                        };
                                        logger.info("人岗g是否存在参数:" + curFilters.length);
                                        DynamicObject fRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                        logger.info("fRgbUser11:" + curFilters.length);
                                        if (fRgbUser.length > 0) {
                                            next = n;
                                            break;
                                        }
                                    }
                                }
                            }
                            logger.info("记录下一个不为空的岗位：" + bmnspsqBill.getString("number") + next);
                            // && binds tighter than ||, so this reads as (not a trip request and
                            // node > ownColumn) or (EXP014.012 trip request and node == next) or
                            // (other trip request and node > ownColumn). Ordinary bills get every node
                            // after the user's own position. The EXP014.012 trip case gets only
                            // the first staffed node after it. Example: the user's position sits
                            // in s3, so node "s5" passes (5 > 3) and node "s2" fails; a failing
                            // node falls through to the next matrix row.
                            if ((!entityNumber.equals("er_tripreqbill")
                                    && (Integer.parseInt(flag.substring(1)) > ownColumn))
                                    || (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber))
                                    && (Integer.parseInt(flag.substring(1)) == next)
                                    || (entityNumber.equals("er_tripreqbill") && !"EXP014.012".equals(expenseitemNumber)
                                    && (Integer.parseInt(flag.substring(1)) > ownColumn))) {
                                // The node passed the position test, so the holders of the node's
                                // own position become the approvers, not the user.
                                logger.info("校验出差单及领导" + bmnspsqBill.getString("number"));
                                QFilter curFilters[] = {
                                        new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_" + flag).getString("number")),
                                        new QFilter("yrpg_depart.id", "=", depart),
                                        new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                        new QFilter("enable", "=", "1"),
                                        new QFilter("status", "=", "C")
                                };
                                logger.info("curFilters：" + curFilters.toString());
                                DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                logger.info("curRgbUser：" + curRgbUser.length + bmnspsqBill.getString("number"));
                                // A node whose position has no holder falls through to the next
                                // matrix row instead of returning an empty list.
                                if (curRgbUser.length > 0) {
                                    if (!isHistory) {
                                        logger.info("是否保存xx:" + !isHistory + bmnspsqBill.getString("number"));
                                        QFilter matFilters[] = {
                                                new QFilter("yrpg_flowid", "=", flowId + ""),
                                                new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue() + ""),
                                                new QFilter("yrpg_type", "=", "in")
                                        };
                                        DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
                                        if (matFlow == null || matFlow.length == 0) {
                                            flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
                                            SaveServiceHelper.save(new DynamicObject[]{flow});
                                            logger.info("xx保存:已保存," + flowId + ",yrpg_matrixid" + bmnspsqBill.getString("number"));
                                        }
                                    }
                                    logger.info("取人员xx：" + curRgbUser[0].getDynamicObject("yrpg_user").getPkValue());
                                    List<Long> userIds = new ArrayList<>();
                                    // Same cost center presence rule as in the s1 case above.
                                    int exists = curRgbUser[0].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                    for (int i = 0; i < curRgbUser.length; i++) {
                                        int cur_exists = curRgbUser[i].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                        if (exists == cur_exists) {
                                            userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
                                        }
                                    }
                                    return userIds;
                                }
                            }
                        } else {
                            //判断有没有重复人员
                            int ownColumn = 0;
                            // ownColumn is set only when the position is shared. If the user holds no
                            // position, ownColumn stays 0 and the exclusion of the user below never
                            // applies, since node numbers start at 1.
                            if (!isSoleHolder) {
                                // The shared position is located exactly as in the branch above.
                                // Here it only serves to drop userId from that node's approvers
                                // further down.
                                String sameGw = rgbUser[0].getDynamicObject("yrpg_gw").getString("number");
                                for (int m = startIndex; m < 16; m++) {
                                    if (bmnspsqBill.getDynamicObject("yrpg_s" + m) != null && sameGw.equals(bmnspsqBill.getDynamicObject("yrpg_s" + m).getString("number"))) {
                                        ownColumn = m;
                                        break;
                                    }
                                }
                            }
                            // Unlike the branch above, next is searched from s2 rather than from
                            // after ownColumn, so it is the first staffed column of the whole row.
                            int next = 0;
                            // This loop runs only when userId holds none of the row's positions,
                            // because a holder on an EXP014.012 trip request always takes the
                            // branch above.
                            if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                                for (int n = 2; n < 16; n++) {
                                    if (bmnspsqBill.getDynamicObject("yrpg_s" + n) != null) {
                                        QFilter curFilters[] = {
                                                new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_s" + n).getString("number")),
                                                new QFilter("yrpg_depart.id", "=", depart),
                                                new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                                new QFilter("enable", "=", "1"),
                                                new QFilter("status", "=", "C")
                                        };
                                        logger.info("人岗是否存在参数:" + curFilters.length + bmnspsqBill.getString("number"));
                                        DynamicObject fRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                        logger.info("fRgbUser22:" + curFilters.length + bmnspsqBill.getString("number"));
                                        if (fRgbUser.length > 0) {
                                            next = n;
                                            break;
                                        }
                                    }
                                }
                            }
                            logger.info("记录下一个不为空的岗位：" + next);
                            // Every non-trip bill and every other trip bill passes. An EXP014.012
                            // trip bill passes only for nodes up to next; for example, next 3 lets
                            // nodes s1 to s3 through and sends s4 on to the next matrix row. When
                            // no column is staffed, next stays 0 and no node passes.
                            if (!(entityNumber.equals("er_tripreqbill")) || ((entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)
                                    && Integer.parseInt(flag.substring(1)) <= next)
                                    || (entityNumber.equals("er_tripreqbill") && !"EXP014.012".equals(expenseitemNumber)))) {
                                QFilter curFilters[] = {
                                        new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_" + flag).getString("number")),
                                        new QFilter("yrpg_depart.id", "=", depart),
                                        new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                        new QFilter("enable", "=", "1"),
                                        new QFilter("status", "=", "C")
                                };
                                logger.info("curFilterswww:" + curFilters.length + bmnspsqBill.getString("number"));
                                DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                logger.info("curRgbUser:" + curRgbUser.length + curFilters.length + bmnspsqBill.getString("number"));
                                // Unlike the branch above, there is no ownColumn test here. When
                                // the user holds no position, every staffed node of the row
                                // therefore gets its holders.
                                if (curRgbUser.length > 0) {
                                    if (!isHistory) {
                                        logger.info("是否保存ccc:" + !isHistory + curFilters.length + bmnspsqBill.getString("number"));
                                        QFilter matFilters[] = {
                                                new QFilter("yrpg_flowid", "=", flowId + ""),
                                                new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue() + ""),
                                                new QFilter("yrpg_type", "=", "in")
                                        };
                                        DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
                                        if (matFlow == null || matFlow.length == 0) {
                                            flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
                                            SaveServiceHelper.save(new DynamicObject[]{flow});
                                            logger.info("保存:已保存ccc," + flowId + ",yrpg_matrixid" + curFilters.length + bmnspsqBill.getString("number"));
                                        }
                                    }
                                    logger.info("取人员ccc：" + curRgbUser[0].getDynamicObject("yrpg_user").getPkValue() + curFilters.length + bmnspsqBill.getString("number"));
                                    List<Long> userIds = new ArrayList<>();
                                    int exists = curRgbUser[0].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                    for (int i = 0; i < curRgbUser.length; i++) {
                                        logger.info("循环不重复人岗表");
                                        // When the user shares the node's position, the user is
                                        // left out so the approval goes to the other holders. For
                                        // example, if userId 7 and user 9 both hold the position
                                        // in s2, node s2 returns only 9, while the other nodes
                                        // keep all their holders. The cost center reference still
                                        // comes from curRgbUser[0], even when that record is the
                                        // skipped user.
                                        if (!isSoleHolder && (Integer.parseInt(flag.substring(1)) == ownColumn)) {
                                            logger.info("循环重复人岗表-节点为重复人多个节点的情况");
                                            if (curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().equals(userId)) {
                                                logger.info("循环重复人岗表-节点为重复人多个节点的情况-跟单据创建人相同");
                                                continue;
                                            }
                                        }
                                        int cur_exists = curRgbUser[i].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                        if (exists == cur_exists) {
                                            userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
                                        }
                                    }
                                    return userIds;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no row passed every check. calcUserIds then merges nothing for this call
        // and does not throw.
        logger.info("无人员");
        return new ArrayList<>();
    }

    /**
     * Repeats getCalcUserList step for step, but reads position holders from yrpg_rgb_jituan, the
     * table paired with the group matrix rows that calcUserIds loads for company number 10011000.
     * Recording goes to the same yrpg_matrix_flow table, so history works the same way for both
     * kinds of row.
     */
    public static List<Long> getCalcUserJiTuanList(DynamicObject[] bmnspsqBills, BigDecimal amount, String flag, Long depart, Long costcenter,
                                               String expenseitemNumber, String entityNumber, DynamicObject entity, Long flowId, boolean isHistory, Object userId) {
        logger.info("****************集团" + flag + "********************");
        int bmnspsqBillIndex = 1;
        // Rows are tried in the order calcUserIds sorted them, and the first row that yields
        // holders ends the search.
        for (DynamicObject bmnspsqBill : bmnspsqBills) {
            logger.info("参数123：" + bmnspsqBillIndex++ + "-" + bmnspsqBill.getString("number") + "," + amount + "," + flag + "," + depart + "," + costcenter + "," + expenseitemNumber + "," + entityNumber + "," + flowId + "," + isHistory);
            DynamicObject flow = BusinessDataServiceHelper.newDynamicObject("yrpg_matrix_flow");
            flow.set("yrpg_flowid", flowId);
            flow.set("yrpg_type", "in");
            String yrpg_jefw = bmnspsqBill.getString("yrpg_jefw");
            logger.info("判断金额yrpg_jefw:" + yrpg_jefw + "-" + bmnspsqBill.getString("number"));
            // Rows with an empty range or an amount outside it are passed over. The amount comes
            // from the header or from the current entry row, depending on the check item.
            if (StringUtil.isNotEmpty(yrpg_jefw) && checkAmount(amount, yrpg_jefw)) {
                logger.info("判断金额yrpg_jefw通过" + bmnspsqBill.getString("number"));
                DynamicObject ganwei = bmnspsqBill.getDynamicObject("yrpg_" + flag);
                if (ganwei != null) {
                    logger.info("ganwei:" + ganwei.getString("number") + "-" + bmnspsqBill.getString("number"));
                    // As in the ordinary helper, an s1 node holding GW0001 is resolved without
                    // regard to userId.
                    if ("s1".equals(flag) && "GW0001".equals(ganwei.getString("number"))) {
                        QFilter curFilters[] = {
                                new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_" + flag).getString("number")),
                                new QFilter("yrpg_depart.id", "=", depart),
                                new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                new QFilter("enable", "=", "1"),
                                new QFilter("status", "=", "C")
                        };
                        logger.info("curFilters1122:" + curFilters.toString());
                        // Position holders here come from yrpg_rgb_jituan. Department and cost
                        // center are still matched by id; only calcUserIds matched the company by
                        // number.
                        DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                        logger.info("curRgbUserqwe:" + curRgbUser.length);
                        if (curRgbUser.length > 0) {
                            // Recording is skipped once the process has history, and otherwise
                            // happens at most once per flow and matrix row.
                            if (!isHistory) {
                                logger.info("是否保存:" + !isHistory);
                                QFilter matFilters[] = {
                                        new QFilter("yrpg_flowid", "=", flowId + ""),
                                        new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue() + ""),
                                        new QFilter("yrpg_type", "=", "in")
                                };
                                DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
                                if (matFlow == null || matFlow.length == 0) {
                                    flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
                                    SaveServiceHelper.save(new DynamicObject[]{flow});
                                    logger.info("保存:已保存," + flowId + ",yrpg_matrixid");
                                }
                            }
                            logger.info("取人员：" + curRgbUser[0].getDynamicObject("yrpg_user").getPkValue());
                            List<Long> userIds = new ArrayList<>();
                            int exists = curRgbUser[0].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                            for (int i = 0; i < curRgbUser.length; i++) {
                                int cur_exists = curRgbUser[i].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                if (exists == cur_exists) {
                                    userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
                                }
                            }
                            return userIds;
                        }
                    } else {
                        int startIndex = 1;
                        // For node s2 or later, a row whose s1 is empty or GW0001 starts the
                        // user's position search at s2. For node s1 the search always starts at
                        // s1.
                        if (!"s1".equals(flag) && (bmnspsqBill.getDynamicObject("yrpg_s1") == null || "GW0001".equals(bmnspsqBill.getDynamicObject("yrpg_s1").getString("number")))) {
                            startIndex = 2;
                        }
                        List<String> gwNumber = new ArrayList<>();
                        for (int m = startIndex; m < 16; m++) {
                            if (bmnspsqBill.getDynamicObject("yrpg_s" + m) != null) {
                                gwNumber.add(bmnspsqBill.getDynamicObject("yrpg_s" + m).getString("number"));
                            }
                        }
                        logger.info("该矩阵所有岗位：" + bmnspsqBill.getString("number") + "-" + gwNumber.toString());
                        QFilter gwFilter = new QFilter("yrpg_gw.number", "in", gwNumber);
                        QFilter dptFilter = new QFilter("yrpg_depart.id", "=", depart);
                        QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                        QFilter enableFilter = new QFilter("enable", "=", "1");
                        // userId is the creator or the current traveler, and only that person's
                        // own holdings place them in the row.
                        QFilter userFilter = new QFilter("yrpg_user.id", "=", userId);
                        QFilter statusFilter = new QFilter("status", "=", "C");
                        QFilter zeFilter = new QFilter("yrpg_gw.number", "!=", "GW0004");
                        QFilter eFilters[] = {gwFilter, dptFilter, costFilter, enableFilter, userFilter, statusFilter, zeFilter};
                        DynamicObject rgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", eFilters, "yrpg_costcenter desc");
                        logger.info("rgbUser：" + rgbUser.length);

                        // 查询该人员所在岗位是否有多个人员
                        boolean isSoleHolder = true;
                        if (rgbUser != null && rgbUser.length > 0) {
                            QFilter gwFilter2 = new QFilter("yrpg_gw.number", "=", rgbUser[0].getDynamicObject("yrpg_gw").getString("number"));
                            QFilter dptFilter2 = new QFilter("yrpg_depart.id", "=", depart);
                            QFilter costFilter2 = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                            QFilter enableFilter2 = new QFilter("enable", "=", "1");
                            QFilter statusFilter2 = new QFilter("status", "=", "C");
                            QFilter zeFilter2 = new QFilter("yrpg_gw.number", "!=", "GW0004");
                            QFilter eFilters2[] = {gwFilter2, dptFilter2, costFilter2, enableFilter2, statusFilter2, zeFilter2};
                            // Two or more holders of the user's position in scope mark it as
                            // shared, which switches the user to the exclusion branch below unless
                            // the EXP014.012 trip rule applies.
                            DynamicObject rgbUser2[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", eFilters2, "yrpg_costcenter desc");
                            logger.info("查询重复节点有几个人员审批：" + rgbUser2.length);
                            if (rgbUser2.length > 1) {
                                isSoleHolder = false;
                            }
                        }
                        // Same selection as in getCalcUserList: a sole holder, or any holder on an
                        // EXP014.012 trip request, is placed at ownColumn and approves only later
                        // nodes.
                        if (rgbUser != null && rgbUser.length > 0 && (isSoleHolder || (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)))) {
                            //判断有没有重复人员
                            String sameGw = rgbUser[0].getDynamicObject("yrpg_gw").getString("number");
                            int ownColumn = 0;
                            // ownColumn is the first matching column. If the user's position
                            // appears in both s2 and s5, the user counts as sitting at s2, and
                            // node s5 still goes to that position's holders, who may include the
                            // user.
                            for (int m = startIndex; m < 16; m++) {
                                if (bmnspsqBill.getDynamicObject("yrpg_s" + m) != null && sameGw.equals(bmnspsqBill.getDynamicObject("yrpg_s" + m).getString("number"))) {
                                    ownColumn = m;
                                    break;
                                }
                            }
                            logger.info("sameGw：" + sameGw);
                            logger.info("count：" + ownColumn);

                            // 有出差单的处理逻辑
                            int next = 0;
                            if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                                // The user matched one of the positions collected from startIndex
                                // on, so here ownColumn is at least startIndex and the scan starts
                                // just after it.
                                for (int n = ownColumn + 1; n < 16; n++) {
                                    if (bmnspsqBill.getDynamicObject("yrpg_s" + n) != null) {
                                        QFilter curFilters[] = {
                                                new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_s" + n).getString("number")),
                                                new QFilter("yrpg_depart.id", "=", depart),
                                                new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                                new QFilter("enable", "=", "1"),
                                                new QFilter("status", "=", "C")
                                        };
                                        logger.info("人岗g是否存在参数:" + curFilters.length);
                                        DynamicObject fRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                        logger.info("fRgbUser11:" + curFilters.length);
                                        if (fRgbUser.length > 0) {
                                            next = n;
                                            break;
                                        }
                                    }
                                }
                            }
                            logger.info("记录下一个不为空的岗位：" + bmnspsqBill.getString("number") + next);
                            // Grouped as in getCalcUserList: (not trip and node > ownColumn) or
                            // (EXP014.012 trip and node == next) or (other trip and node > ownColumn).
                            if ((!entityNumber.equals("er_tripreqbill")
                                    && (Integer.parseInt(flag.substring(1)) > ownColumn))
                                    || (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber))
                                    && (Integer.parseInt(flag.substring(1)) == next)
                                    || (entityNumber.equals("er_tripreqbill") && !"EXP014.012".equals(expenseitemNumber)
                                    && (Integer.parseInt(flag.substring(1)) > ownColumn))) {
                                logger.info("校验出差单及领导" + bmnspsqBill.getString("number"));
                                QFilter curFilters[] = {
                                        new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_" + flag).getString("number")),
                                        new QFilter("yrpg_depart.id", "=", depart),
                                        new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                        new QFilter("enable", "=", "1"),
                                        new QFilter("status", "=", "C")
                                };
                                logger.info("curFilters：" + curFilters.toString());
                                // The node's holders become the approvers. The user is among them
                                // only when the node's position is the user's own.
                                DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                logger.info("curRgbUser：" + curRgbUser.length + bmnspsqBill.getString("number"));
                                if (curRgbUser.length > 0) {
                                    if (!isHistory) {
                                        logger.info("是否保存xx:" + !isHistory + bmnspsqBill.getString("number"));
                                        QFilter matFilters[] = {
                                                new QFilter("yrpg_flowid", "=", flowId + ""),
                                                new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue() + ""),
                                                new QFilter("yrpg_type", "=", "in")
                                        };
                                        DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
                                        // Saved only if no record for this flow and row exists, so
                                        // several travelers or entry rows that reach the same row
                                        // add one record.
                                        if (matFlow == null || matFlow.length == 0) {
                                            flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
                                            SaveServiceHelper.save(new DynamicObject[]{flow});
                                            logger.info("xx保存:已保存," + flowId + ",yrpg_matrixid" + bmnspsqBill.getString("number"));
                                        }
                                    }
                                    logger.info("取人员xx：" + curRgbUser[0].getDynamicObject("yrpg_user").getPkValue());
                                    List<Long> userIds = new ArrayList<>();
                                    // Holders are kept only when their cost center presence
                                    // matches that of the first sorted record.
                                    int exists = curRgbUser[0].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                    for (int i = 0; i < curRgbUser.length; i++) {
                                        int cur_exists = curRgbUser[i].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                        if (exists == cur_exists) {
                                            userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
                                        }
                                    }
                                    return userIds;
                                }
                            }
                        } else {
                            //判断有没有重复人员
                            int ownColumn = 0;
                            // Computed only to know which node the user shares, so that the user
                            // can be removed from that node's list below.
                            if (!isSoleHolder) {
                                String sameGw = rgbUser[0].getDynamicObject("yrpg_gw").getString("number");
                                for (int m = startIndex; m < 16; m++) {
                                    if (bmnspsqBill.getDynamicObject("yrpg_s" + m) != null && sameGw.equals(bmnspsqBill.getDynamicObject("yrpg_s" + m).getString("number"))) {
                                        ownColumn = m;
                                        break;
                                    }
                                }
                            }
                            int next = 0;
                            if (entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)) {
                                // Here next is the first staffed column from s2, whatever the
                                // user's position. This branch sees the EXP014.012 trip only when
                                // the traveler holds none of the row's positions.
                                for (int n = 2; n < 16; n++) {
                                    if (bmnspsqBill.getDynamicObject("yrpg_s" + n) != null) {
                                        QFilter curFilters[] = {
                                                new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_s" + n).getString("number")),
                                                new QFilter("yrpg_depart.id", "=", depart),
                                                new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                                new QFilter("enable", "=", "1"),
                                                new QFilter("status", "=", "C")
                                        };
                                        logger.info("人岗是否存在参数:" + curFilters.length + bmnspsqBill.getString("number"));
                                        DynamicObject fRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                        logger.info("fRgbUser22:" + curFilters.length + bmnspsqBill.getString("number"));
                                        if (fRgbUser.length > 0) {
                                            next = n;
                                            break;
                                        }
                                    }
                                }
                            }
                            logger.info("记录下一个不为空的岗位：" + next);
                            // Non-trip bills and other trip bills always pass. EXP014.012 trip
                            // bills pass for nodes up to next, and with next 0 every node fails,
                            // so each row is skipped.
                            if (!(entityNumber.equals("er_tripreqbill")) || ((entityNumber.equals("er_tripreqbill") && "EXP014.012".equals(expenseitemNumber)
                                    && Integer.parseInt(flag.substring(1)) <= next)
                                    || (entityNumber.equals("er_tripreqbill") && !"EXP014.012".equals(expenseitemNumber)))) {
                                QFilter curFilters[] = {
                                        new QFilter("yrpg_gw.number", "=", bmnspsqBill.getDynamicObject("yrpg_" + flag).getString("number")),
                                        new QFilter("yrpg_depart.id", "=", depart),
                                        new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
                                        new QFilter("enable", "=", "1"),
                                        new QFilter("status", "=", "C")
                                };
                                logger.info("curFilterswww:" + curFilters.length + bmnspsqBill.getString("number"));
                                DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters, "yrpg_costcenter desc");
                                logger.info("curRgbUser:" + curRgbUser.length + curFilters.length + bmnspsqBill.getString("number"));
                                // A node whose position has no holder moves on to the next matrix
                                // row.
                                if (curRgbUser.length > 0) {
                                    if (!isHistory) {
                                        logger.info("是否保存ccc:" + !isHistory + curFilters.length + bmnspsqBill.getString("number"));
                                        QFilter matFilters[] = {
                                                new QFilter("yrpg_flowid", "=", flowId + ""),
                                                new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue() + ""),
                                                new QFilter("yrpg_type", "=", "in")
                                        };
                                        DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
                                        if (matFlow == null || matFlow.length == 0) {
                                            flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
                                            SaveServiceHelper.save(new DynamicObject[]{flow});
                                            logger.info("保存:已保存ccc," + flowId + ",yrpg_matrixid" + curFilters.length + bmnspsqBill.getString("number"));
                                        }
                                    }
                                    logger.info("取人员ccc：" + curRgbUser[0].getDynamicObject("yrpg_user").getPkValue() + curFilters.length + bmnspsqBill.getString("number"));
                                    List<Long> userIds = new ArrayList<>();
                                    int exists = curRgbUser[0].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                    for (int i = 0; i < curRgbUser.length; i++) {
                                        logger.info("循环不重复人岗表");
                                        // On the node the user shares, the user is skipped, so
                                        // only the other holders of that position approve it.
                                        if (!isSoleHolder && (Integer.parseInt(flag.substring(1)) == ownColumn)) {
                                            logger.info("循环重复人岗表-节点为重复人多个节点的情况");
                                            if (curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().equals(userId)) {
                                                logger.info("循环重复人岗表-节点为重复人多个节点的情况-跟单据创建人相同");
                                                continue;
                                            }
                                        }
                                        int cur_exists = curRgbUser[i].getDynamicObject("yrpg_costcenter") == null ? 0 : 1;
                                        if (exists == cur_exists) {
                                            userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
                                        }
                                    }
                                    return userIds;
                                }
                            }
                        }
                    }
                }
            }
        }
        // No group matrix row produced approvers. The empty list lets calcUserIds finish without
        // adding anyone for this call.
        logger.info("集团无人员");
        return new ArrayList<>();
    }
}
