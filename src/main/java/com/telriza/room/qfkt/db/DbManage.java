/*
 * Wraps one FinalDb handle on "qfkt.db" behind a lazily created singleton and offers queries,
 * inserts, updates and deletes for download rows (DownDetailBean) and play-record rows
 * (PlayRecordBean). Finished downloads are the rows with state 3, and the list queries either
 * split on that value or filter by a key column. Methods that take a plain value build their WHERE
 * clause by quoting it through escapeSql, while deleteByWhere and the two-argument update pass the
 * caller's clause on unchanged.
 */
package com.telriza.room.qfkt.db;

import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.PlayRecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**下载数据库管理
 */
public class DbManage {
	 private static DbManage manage = null;//下载管理类
     private FinalDb db = null;
     /**
      * Labels for the state column, indexed by its value 0 to 4; the finished-download queries
      * below select value 3.
      */
     String[] stateStr = { "下载中", // 0
				"等待", // 1
				"暂停", // 2
				"已完成", // 3
				"失败", // 4
		};
     private DbManage() {
	    db = FinalDb.create(ZnxhBaseApplication.context, "qfkt.db",true);
     }
    
     /**
      * Creates the instance on the first call, which opens the database with the application
      * context; later calls return that same object.
      */
     public static DbManage getInstance() {
	    if (manage == null) {
		    manage = new DbManage();
	    }
	    return manage;
     }	
     //转义单引号,避免拼接的条件被篡改
     private static String escapeSql(String value) {
    	 return value == null ? null : value.replace("'", "''");
     }
     public List<DownDetailBean> getlistDetailBean() {
    	 List<DownDetailBean> listDetailBean=db.findAllByWhere(DownDetailBean.class, "state"+"!=3");
    	 List<PlayRecordBean> playListDetailBean=db.findAllByWhere(PlayRecordBean.class, "state"+"!=3");
    	 return listDetailBean;
     }
     public List<DownDetailBean> getlistDetailBeanByFinish() {
    	 return db.findAllByWhere(DownDetailBean.class, "state = 3");
     }
     public List<DownDetailBean> getlistDetailBeanBykmid(String value) {
    	 return db.findAllByWhere(DownDetailBean.class, "kmid='"+escapeSql(value)+"'");
     }
     public List<DownDetailBean> getListDetailGroup() {
    	 // Gives one row per kmid among finished downloads, with episodes summed, e.g. finished
    	 // rows of 2 and 3 episodes under one kmid give 5. The map keys are the column expressions
    	 // exactly as written, so the SQL and the get keys must change together. Each selected
    	 // value must be non-null, because each one is read with toString.
    	 List<DbModel> listModel=db.findDbModelListBySQL("SELECT kmid, SUM(episodes),pic ,gradename,kmname FROM down_detail WHERE state = 3 GROUP BY kmid ;");
    	 List<DownDetailBean> beanList=new ArrayList<>();
    	 if(listModel!=null){
    		 for(DbModel model:listModel){
        		 HashMap<String,Object> dataMap=model.getDataMap();
        		 DownDetailBean bean=new DownDetailBean();
        		 bean.setEpisodes(Integer.parseInt(dataMap.get("SUM(episodes)").toString()));
        		 bean.setPic(dataMap.get("pic").toString());
        		 bean.setKmid(dataMap.get("kmid").toString());
        		 bean.setGradename(dataMap.get("gradename").toString());
        		 bean.setKmname(dataMap.get("kmname").toString());
        		 beanList.add(bean);
        	 }
    	 }
    	 return beanList;
     }
     
     public void save(Object entity){//插入数据库
    	 db.save(entity);
     }
    
     public List<PlayRecordBean> getListPlayRecordBeanById(String value) {
    	return db.findAllByWhere(PlayRecordBean.class, "courseId='"+escapeSql(value)+"'");
     }
     
     public List<PlayRecordBean> getListPlayRecordBean() {
       	return db.findAll(PlayRecordBean.class);
        }
    
     //删除播放记录数据
     public void deletePlayRecordBean(String courseId){
       	 db.deleteByWhere(PlayRecordBean.class, "courseId"+"='"+escapeSql(courseId)+"'");
     }
     
     //删除下载记录数据
     public void deleteDetailBean(DownDetailBean bean){
    	 String kcid=bean.getKcid();
       	 db.deleteByWhere(DownDetailBean.class, "kcid"+"='"+escapeSql(kcid)+"'");
     }
     /**
      * strWhere reaches the database as written, so callers must quote and escape their own
      * values.
      */
     public void deleteByWhere(Class<?> clazz,String strWhere){//删除数据
    	 db.deleteByWhere(clazz, strWhere);
     }
     /**
      * Matches by kcid, so every row with that kcid receives the bean's values.
      */
     public void update(DownDetailBean bean){
    	 String kcid=bean.getKcid();
    	 db.update(bean, "kcid"+"='"+escapeSql(kcid)+"'");
     }
     public void update(Object entity ,String strWhere){//更新数据库
    	 db.update(entity, strWhere);
     }
}
