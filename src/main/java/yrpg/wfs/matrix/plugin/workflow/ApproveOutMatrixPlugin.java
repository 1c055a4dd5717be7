/*
 * Computes approver user ids for a workflow node from the yrpg_bmnspsqb_out matrix and the
 * yrpg_rgb user table. calcUserIds loads the bill and reads the first yrpg_matrix_checkitem row
 * for its bill type to learn which fields hold company, department, expense item, amount and cost
 * center. It then queries matching matrix rows once for the header or once per entry row.
 * getCalcUserList walks those rows, tests each amount range with checkAmount, and maps the
 * position named by the node's flag parameter to users. Matrix rows it uses are recorded in
 * yrpg_matrix_flow per process instance, and later calls restrict their query to them.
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

/**
 * Workflow plugin whose only override is calcUserIds; the two public static helpers hold no state
 * of their own.
 */
public class ApproveOutMatrixPlugin implements IWorkflowPlugin {
	private static Log logger = LogFactory.getLog(ApproveOutMatrixPlugin.class);
	// 重写 calcUserIds 方法，按部门外审批矩阵动态计算节点下一步处理人
	 
	@Override
	public List<Long> calcUserIds(AgentExecution agentExecution) {
		logger.info("部门外插件");
		// The default implementation is called but its result is discarded; the returned list is
		// built only from the matrix below.
		IWorkflowPlugin.super.calcUserIds(agentExecution);
		Long flowId = agentExecution.getProcessInstanceId();
		List<Long> calcUserIds = new ArrayList<>();
		String pkId = agentExecution.getBusinessKey();			// 单据id
		String entityNumber = agentExecution.getEntityNumber();	// 单据类型编码
		Map param = agentExecution.getCurrentWFPluginParams();	// 节点插件参数
		// The bill is loaded in full so that the field paths named by the check item can be read
		// from it by name.
		DynamicObject entity = BusinessDataServiceHelper.loadSingle(pkId, entityNumber);
		boolean is_hetong = false;
		// Only er_publicreimbursebill gets the contract test: is_hetong becomes true when any
		// source er_contractbill found through BOTP tracking has a scmctype number other than
		// XNHT.
		if ("er_publicreimbursebill".equals(entityNumber)) {
			Map<String, HashSet<Long>> srcBills = BFTrackerServiceHelper.findSourceBills("er_publicreimbursebill", new Long[]{Long.parseLong(pkId)});
			// An empty set is used when the bill has no er_contractbill source.
			HashSet<Long> contractIds = srcBills.getOrDefault("er_contractbill", new HashSet<>());
			QFilter contractFilter = new QFilter("id", "in", contractIds);	// 合同信息
			QFilter shiJiFilter = new QFilter("scmctype.number", "!=", "XNHT");
			QFilter[] contractFilters = new QFilter[]{contractFilter, shiJiFilter};
			// Only the number of contracts found is used; the loaded fields are never read.
			DynamicObject contractBills[] = BusinessDataServiceHelper.load("er_contractbill", "id,expenseentryentity.id,expenseentryentity.orgiexpebalanceamount,expenseentryentity.reimbursedamount", contractFilters);
			logger.info("合同："+contractBills.length);
			if(contractBills != null && contractBills.length > 0) {
				logger.info("是否合同");
				is_hetong = true;
			}
		}
		QFilter numberFilter = new QFilter("number","=",entityNumber);	// 单据类型编码
		QFilter[] numberFilters = new QFilter[]{numberFilter};
		// Configuration is keyed by the bill type code, and only the first matching row is used;
		// with no row, everything is skipped and an empty list is returned.
		DynamicObject checkItems[] = BusinessDataServiceHelper.load("yrpg_matrix_checkitem", "number,name,yrpg_company,yrpg_depart,yrpg_expenseitem,yrpg_amount,yrpg_costcenter", numberFilters);
		if(checkItems != null && checkItems.length > 0){
			Map fenlu = new HashMap();
			Long company = null;
			Long depart = null;
			Long expenseitem = null;
			Long costcenter = null;
			BigDecimal amount = null;
			// Each value is a field path. A plain name is read from the bill header, while a
			// dotted path such as expenseentryentity.expenseitem splits into entry
			// expenseentryentity and field expenseitem, which are stored in fenlu to be read per
			// entry row.
			String yrpg_company = checkItems[0].getString("yrpg_company");
			String yrpg_depart = checkItems[0].getString("yrpg_depart");
			String yrpg_expenseitem = checkItems[0].getString("yrpg_expenseitem");
			String yrpg_amount = checkItems[0].getString("yrpg_amount");
			String yrpg_costcenter = checkItems[0].getString("yrpg_costcenter");
			if(yrpg_company.indexOf(".")==-1) {
				// The base data key is turned into a string and parsed, so it must be numeric.
				company = Long.parseLong( entity.getDynamicObject(yrpg_company).getPkValue()+ "");
			}
			else {
				// fenLuEntity is overwritten by every dotted path, so only the last one's entry
				// name survives and every dotted field is read from that one entry.
				fenlu.put("fenLuEntity", yrpg_company.substring(0,yrpg_company.indexOf(".")));
				fenlu.put("company", yrpg_company.substring(yrpg_company.indexOf(".")+1));
			}
			if(yrpg_depart.indexOf(".")==-1) {
				depart = Long.parseLong( entity.getDynamicObject(yrpg_depart).getPkValue() + "");
			}
			else {
				fenlu.put("fenLuEntity", yrpg_depart.substring(0,yrpg_depart.indexOf(".")));
				fenlu.put("depart", yrpg_depart.substring(yrpg_depart.indexOf(".")+1));
			}
			if(yrpg_expenseitem.indexOf(".")==-1) {
				expenseitem = Long.parseLong(entity.getDynamicObject(yrpg_expenseitem).getPkValue()+ "");
			}
			else {
				fenlu.put("fenLuEntity", yrpg_expenseitem.substring(0,yrpg_expenseitem.indexOf(".")));
				fenlu.put("expenseitem", yrpg_expenseitem.substring(yrpg_expenseitem.indexOf(".")+1));
			}
			if(yrpg_amount.indexOf(".")==-1) {
				amount = entity.getBigDecimal(yrpg_amount);
			}
			else {
				fenlu.put("fenLuEntity", yrpg_amount.substring(0,yrpg_amount.indexOf(".")));
				fenlu.put("amount", yrpg_amount.substring(yrpg_amount.indexOf(".")+1));
			}
			if(yrpg_costcenter.indexOf(".")==-1) {
				costcenter = Long.parseLong(entity.getDynamicObject(yrpg_costcenter).getPkValue()+ "");
			}
			else {
				fenlu.put("fenLuEntity", yrpg_costcenter.substring(0,yrpg_costcenter.indexOf(".")));
				fenlu.put("costcenter", yrpg_costcenter.substring(yrpg_costcenter.indexOf(".")+1));
			}
			
			// flag is a node plugin parameter naming the step column: s1 selects yrpg_s1. It must
			// be present, because toString is called on it below.
			logger.info("取节点："+ param.get("flag")+","+flowId);
			// These are the matrix rows already recorded for this process instance. When any
			// exist, the query is limited to their ids instead of the latest version, so later
			// nodes keep using rows chosen earlier.
			QFilter flowIdFilter = new QFilter("yrpg_flowid", "=", flowId+"");
			QFilter typeFilter = new QFilter("yrpg_type", "=", "out");
			QFilter[] flowFilters = new QFilter[] { flowIdFilter, typeFilter };
			DynamicObject flowBills[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", flowFilters);
			List<Long> history = new ArrayList<>();
			for(DynamicObject flowBill : flowBills) {
				history.add(flowBill.getLong("yrpg_matrixid"));
				logger.info("对照矩阵id:"+flowBill.getLong("yrpg_matrixid"));
			}
			// With a dotted path, the matrix is queried once per entry row and the users from all
			// rows are merged; otherwise one query uses header values.
			if(fenlu.get("fenLuEntity")!=null) {
				String fenLuEntity = fenlu.get("fenLuEntity").toString();
				DynamicObjectCollection fenLuBills = entity.getDynamicObjectCollection(fenLuEntity);
				// Non-dotted values keep their header value on every row, while dotted ones are
				// reread from each entry row.
				for(int i=0; i<fenLuBills.size(); i++) {
					DynamicObject bill = fenLuBills.get(i);
					// Entry base data keys are cast straight to Long rather than parsed as in the
					// header branch.
					company= fenlu.get("company")==null?company:(Long)bill.getDynamicObject(fenlu.get("company").toString()).getPkValue();
					depart = fenlu.get("depart")==null?depart:(Long)bill.getDynamicObject(fenlu.get("depart").toString()).getPkValue();
					expenseitem= fenlu.get("expenseitem")==null?expenseitem:(Long)bill.getDynamicObject(fenlu.get("expenseitem").toString()).getPkValue();
					costcenter = fenlu.get("costcenter")==null?costcenter:(Long)bill.getDynamicObject(fenlu.get("costcenter").toString()).getPkValue();
					amount = fenlu.get("amount")==null?amount:bill.getBigDecimal(fenlu.get("amount").toString());
					
					// This takes the latest version among status C matrix rows from a descending
					// sort limited to one row, using 1 when there are none. It gives the same
					// answer on every entry row.
					QFilter[] filters = new QFilter[] {new QFilter("status", "=", "C")};
					DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_out", "yrpg_version", filters, "yrpg_version desc",1);
					int maxVersion = (vBills!=null&&vBills.length!=0)?vBills[0].getInt("yrpg_version"):1;
					logger.info("当前部门外最新版本："+maxVersion);
					
					// Company, expense item and cost center each match either the bill value or an
					// empty matrix cell, so blank cells act as wildcards. Department must be
					// empty, so matrix rows tied to a department never match here.
					QFilter companyFilter = new QFilter("yrpg_gs.id", "=", company).or(QFilter.isNull("yrpg_gs")).or(QFilter.emptyOrNotExists("yrpg_gs"));
					QFilter departFilter = QFilter.isNull("yrpg_bm").or(QFilter.emptyOrNotExists("yrpg_bm"));
					QFilter expenseitemFilter = new QFilter("yrpg_fyxm2.id", "=", expenseitem).or(QFilter.isNull("yrpg_fyxm2")).or(QFilter.emptyOrNotExists("yrpg_fyxm2"));
					// The matrix row's bill type list must contain the check item row's primary
					// key.
					QFilter billTypeFilter = new QFilter("yrpg_billtype.fbasedataid.id", "=", checkItems[0].getPkValue());
					QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
					QFilter statusFilter = new QFilter("status", "=", "C");
					QFilter enableFilter = new QFilter("enable", "=", "1");
					// For er_publicreimbursebill the row's yrpg_hetong must equal 1 or 0 according
					// to is_hetong, or be empty; for other bill types the last array slot is null.
					QFilter[] cFilters = new QFilter[] {companyFilter, departFilter, expenseitemFilter, billTypeFilter, costFilter, statusFilter, enableFilter, (history.size() > 0 ? new QFilter("id", "in", history) : new QFilter("yrpg_version", "=", maxVersion)), ("er_publicreimbursebill".equals(entityNumber) ? new QFilter("yrpg_hetong", "=", is_hetong ? "1" : "0").or(QFilter.emptyOrNotExists("yrpg_hetong")) : null)};

					logger.info("查询参数："+cFilters.toString());
					
					// The sort decides which row getCalcUserList tries first: newest version, then
					// descending expense item, company and cost center. It matters because that
					// method stops at the first row giving a result.
					DynamicObject[] bmnspsqBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_out", "yrpg_gs,yrpg_bm,yrpg_fyxm1,yrpg_fyxm2,yrpg_billtype,yrpg_jefw,yrpg_s1,yrpg_s2,yrpg_s3,yrpg_s4,yrpg_s5,yrpg_s6,yrpg_s7,yrpg_s8,yrpg_s9,yrpg_s10,yrpg_s11,yrpg_s12,yrpg_s13,yrpg_s14,yrpg_s15,yrpg_version,yrpg_fyxm2,yrpg_costcenter",
							cFilters, "yrpg_version desc,yrpg_fyxm2 desc,yrpg_gs desc,yrpg_costcenter desc");
					logger.info("部门内行数："+bmnspsqBills.length);
					if(bmnspsqBills != null && bmnspsqBills.length > 0) {
						// isHistory is true when recorded rows already exist, which stops the
						// first branch of getCalcUserList from recording again.
						List<Long> userIds = getCalcUserList(bmnspsqBills, amount, param.get("flag").toString(), company, depart, costcenter, entityNumber, entity, flowId, history.size() != 0);
						// Each user is added once, in the order found, across all entry rows.
						for(Long userId: userIds) {
							if(!calcUserIds.contains(userId)) {
								calcUserIds.add(userId);
							}
						}
					}
					else {
						// A single entry row with no matching matrix row aborts the whole
						// calculation, even if other rows matched.
						throw new KDBizException("未找到对应的部门外审批矩阵数据!");
					}
				}
			}
			else {
				// This is the same query as in the entry loop, built only from header values.
				QFilter[] filters = new QFilter[] {new QFilter("status", "=", "C")};
				DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_out", "yrpg_version", filters, "yrpg_version desc",1);
				int maxVersion = (vBills!=null&&vBills.length!=0)?vBills[0].getInt("yrpg_version"):1;
				logger.info("当前部门外最新版本："+maxVersion);
				
				QFilter companyFilter = new QFilter("yrpg_gs.id", "=", company).or(QFilter.isNull("yrpg_gs")).or(QFilter.emptyOrNotExists("yrpg_gs"));
				QFilter departFilter = QFilter.isNull("yrpg_bm").or(QFilter.emptyOrNotExists("yrpg_bm"));
				QFilter expenseitemFilter = new QFilter("yrpg_fyxm2.id", "=", expenseitem).or(QFilter.isNull("yrpg_fyxm2")).or(QFilter.emptyOrNotExists("yrpg_fyxm2"));
				QFilter billTypeFilter = new QFilter("yrpg_billtype.fbasedataid.id", "=", checkItems[0].getPkValue());
				QFilter costFilter = new QFilter("yrpg_costcenter.id", "=", costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
				QFilter statusFilter = new QFilter("status", "=", "C");
				QFilter enableFilter = new QFilter("enable", "=", "1");
				QFilter[] cFilters = new QFilter[] {companyFilter, departFilter, expenseitemFilter, billTypeFilter, costFilter, statusFilter, enableFilter, (history.size() > 0 ? new QFilter("id", "in", history) : new QFilter("yrpg_version", "=", maxVersion)), ("er_publicreimbursebill".equals(entityNumber) ? new QFilter("yrpg_hetong", "=", is_hetong ? "1" : "0").or(QFilter.emptyOrNotExists("yrpg_hetong")) : null)};

				logger.info("查询参数aa："+cFilters.toString());
				
				DynamicObject[] bmnspsqBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_out", "yrpg_gs,yrpg_bm,yrpg_fyxm1,yrpg_fyxm2,yrpg_billtype,yrpg_jefw,yrpg_s1,yrpg_s2,yrpg_s3,yrpg_s4,yrpg_s5,yrpg_s6,yrpg_s7,yrpg_s8,yrpg_s9,yrpg_s10,yrpg_s11,yrpg_s12,yrpg_s13,yrpg_s14,yrpg_s15,yrpg_version,yrpg_fyxm2,yrpg_costcenter",
						cFilters, "yrpg_version desc,yrpg_fyxm2 desc,yrpg_gs desc,yrpg_costcenter desc");
				logger.info("部门内行数："+bmnspsqBills.length);
				if(bmnspsqBills != null && bmnspsqBills.length > 0) {
					List<Long> userIds = getCalcUserList(bmnspsqBills, amount, param.get("flag").toString(), company, depart, costcenter, entityNumber, entity, flowId, history.size() != 0);
					for(Long userId: userIds) {
						if(!calcUserIds.contains(userId)) {
							calcUserIds.add(userId);
						}
					}
        		}
				else {
					// No matching row for the header values raises the same business exception.
					throw new KDBizException("未找到对应的部门外审批矩阵数据!");
				}
			
			}
		}
		// The list is empty when no check item exists for the bill type or when no matched matrix
		// row produced users.
		return calcUserIds;
	}

	/**
	 * Tests amount against an interval written as lower,upper. A side containing ∞ is unbounded,
	 * and a side without a bracket is not checked. For (1000,5000], an amount of 1000 fails the
	 * first test, while 5000 passes because it is not above 5000. The text must contain a comma
	 * and amount must be non-null.
	 */
	public static boolean checkAmount(BigDecimal amount,String jefw) {
		jefw = jefw.trim();
		String[] jefws = jefw.split(",");
		// A round bracket excludes its bound, failing on equality; a square bracket includes it,
		// failing only beyond the bound.
		if(jefws[0].startsWith("(") && jefws[0].substring(1).indexOf("∞")<0 && amount.compareTo(new BigDecimal(jefws[0].substring(1)))<=0) return false;
		if(jefws[0].startsWith("[") && jefws[0].substring(1).indexOf("∞")<0 && amount.compareTo(new BigDecimal(jefws[0].substring(1)))<0 ) return false;
		if(jefws[1].endsWith(")") && jefws[1].substring(0,jefws[1].length()-1).indexOf("∞")<0 && amount.compareTo(new BigDecimal(jefws[1].substring(0,jefws[1].length()-1)))>=0) return false;
		if(jefws[1].endsWith("]") && jefws[1].substring(0,jefws[1].length()-1).indexOf("∞")<0 && amount.compareTo(new BigDecimal(jefws[1].substring(0,jefws[1].length()-1)))>0 ) return false;
		return true;
	}
	
	/**
	 * Walks the matrix rows in query order and returns at the first one that yields a result, or
	 * an empty list when none does. An empty result can also mean a row for step s1 was accepted
	 * without users.
	 */
	public static List<Long> getCalcUserList(DynamicObject[] bmnspsqBills, BigDecimal amount, String flag, Long company, Long depart, Long costcenter,
			String entityNumber, DynamicObject entity, Long flowId, boolean isHistory){
		for(DynamicObject bmnspsqBill : bmnspsqBills) {
			logger.info("参数123："+bmnspsqBill.getString("number")+","+amount+","+flag+","+depart+","+costcenter+","+entityNumber+","+flowId+","+isHistory);
			// A new link record is prepared for each row but saved only when the row is used and
			// no record for this instance and row exists yet.
			DynamicObject flow = BusinessDataServiceHelper.newDynamicObject("yrpg_matrix_flow");
			flow.set("yrpg_flowid", flowId);
			flow.set("yrpg_type", "out");
			String yrpg_jefw = bmnspsqBill.getString("yrpg_jefw");
			logger.info(flag+"-"+bmnspsqBill.getString("number")+"yrpg_jefw:"+yrpg_jefw);
			// Rows with an empty amount range, or whose range excludes the amount, go to the next
			// row.
			if((StringUtil.isNotEmpty(yrpg_jefw)&&checkAmount(amount,yrpg_jefw))) {
				// The node's position comes from column yrpg_ plus flag, so flag s3 reads yrpg_s3.
				DynamicObject ganwei = bmnspsqBill.getDynamicObject("yrpg_"+flag);
				if(ganwei!=null) {
					// Users are looked up by position number. As with the matrix, department must
					// be empty, while company and cost center match or are blank.
					QFilter[] curFilters = new QFilter[]{
							new QFilter("yrpg_gw.number","=",bmnspsqBill.getDynamicObject("yrpg_"+flag).getString("number")),
							QFilter.isNull("yrpg_depart").or(QFilter.emptyOrNotExists("yrpg_depart")),
							new QFilter("yrpg_gs.id","=",company).or(QFilter.isNull("yrpg_gs")).or(QFilter.emptyOrNotExists("yrpg_gs")),
							new QFilter("yrpg_costcenter.id","=",costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter")),
							new QFilter("enable","=","1"),new QFilter("status","=","C")
					};
					logger.info(flag+"-"+bmnspsqBill.getString("number")+"curFilterswww:"+curFilters.length);
					DynamicObject curRgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_gs,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", curFilters,"yrpg_gs desc,yrpg_costcenter desc");
					logger.info(flag+"-"+bmnspsqBill.getString("number")+"curRgbUser:"+curRgbUser.length);
					if(curRgbUser.length>0) {
						// Saving happens here only for the first choice of rows; with isHistory
						// true the instance already has its records, and the existence check stops
						// duplicates for the same row.
						if(!isHistory) {
							logger.info(flag+"-"+bmnspsqBill.getString("number")+"是否保存ccc:"+!isHistory);
							QFilter[] matFilters = new QFilter[] {
									new QFilter("yrpg_flowid", "=", flowId+""),
									new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue()+""),
									new QFilter("yrpg_type", "=", "out")
							};
							DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
							if(matFlow == null || matFlow.length == 0) {
	    						flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
								SaveServiceHelper.save(new DynamicObject[] {flow});
								logger.info(flag+"-"+bmnspsqBill.getString("number")+"保存ccc:已保存,"+flowId+",yrpg_matrixid");
	    					}
						}
						logger.info(flag+"-"+bmnspsqBill.getString("number")+"取人员ccc："+curRgbUser[0].getDynamicObject("yrpg_user").getPkValue());
						// Every matching yrpg_rgb row contributes its user, duplicates included;
						// calcUserIds removes them.
						List<Long> userIds = new ArrayList<>();
						for(int i=0;i<curRgbUser.length;i++){
							userIds.add(Long.parseLong(curRgbUser[i].getDynamicObject("yrpg_user").getPkValue().toString()));
						}
						logger.info(flag+"-"+bmnspsqBill.getString("number")+"查询到人岗表人员返回:"+userIds.size());
						return userIds;
					}
				}
				
				
				logger.info(flag+"-"+bmnspsqBill.getString("number")+"kkkkk");
                // Reached when the position is empty or has no users, and only for s1. The row is
                // accepted if any of its positions s1 to s15 has users or it names none. It is
                // then recorded even when isHistory is true, and an empty list is returned.
                if("s1".equals(flag)) {
    				logger.info(flag+"-"+bmnspsqBill.getString("number")+"审1岗位为空的情况");
                	List<String> gwNumber = new ArrayList<>();
                	// m runs from 1 to 15, covering the fifteen step columns loaded by the caller.
                	for(int m=1;m<16;m++) {
                		if(bmnspsqBill.getDynamicObject("yrpg_s"+m)!=null) {
                			gwNumber.add(bmnspsqBill.getDynamicObject("yrpg_s"+m).getString("number"));
                		}
                	}
    				logger.info(flag+"-"+bmnspsqBill.getString("number")+":"+gwNumber.size());
                	QFilter gwFilter = new QFilter("yrpg_gw.number","in",gwNumber);
                	QFilter dptFilter = QFilter.isNull("yrpg_depart").or(QFilter.emptyOrNotExists("yrpg_depart"));
                	QFilter gsFilter = new QFilter("yrpg_gs.id","=",company).or(QFilter.isNull("yrpg_gs")).or(QFilter.emptyOrNotExists("yrpg_gs"));
                	QFilter costFilter = new QFilter("yrpg_costcenter.id","=",costcenter).or(QFilter.isNull("yrpg_costcenter")).or(QFilter.emptyOrNotExists("yrpg_costcenter"));
                	QFilter enableFilter = new QFilter("enable","=","1");
                	QFilter statusFilter = new QFilter("status","=","C");
        			QFilter[] eFilters = new QFilter[]{gwFilter,dptFilter,costFilter,enableFilter,gsFilter,statusFilter};
        			DynamicObject rgbUser[] = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter", eFilters,"yrpg_costcenter desc");
    				logger.info(flag+"-"+bmnspsqBill.getString("number")+"rgbUser："+rgbUser.length);
        			// When the row names no positions, the size check accepts it whatever the
        			// query returns.
        			if(rgbUser.length > 0||gwNumber.size()==0) {
        				QFilter[] matFilters = new QFilter[] {
								new QFilter("yrpg_flowid", "=", flowId+""),
								new QFilter("yrpg_matrixid", "=", bmnspsqBill.getPkValue()+""),
								new QFilter("yrpg_type", "=", "out")
						};
						DynamicObject matFlow[] = BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", matFilters);
						if(matFlow == null || matFlow.length == 0) {
    						flow.set("yrpg_matrixid", bmnspsqBill.getPkValue());
							SaveServiceHelper.save(new DynamicObject[] {flow});
							logger.info(flag+"-"+bmnspsqBill.getString("number")+"保存sss:已保存,"+flowId+",yrpg_matrixid");
    					}
        				List<Long> userIds = new ArrayList<>();
        				logger.info(flag+"-"+bmnspsqBill.getString("number")+"审1无人员");
        				// Returning here ends the walk, so later matrix rows are not tried for
        				// this node.
        				return userIds;
        			}
                }
			}
		}
		// No row passed the amount test and produced either users or an accepted s1 record.
		logger.info("无人员");
		return new ArrayList<>();
	}
}
