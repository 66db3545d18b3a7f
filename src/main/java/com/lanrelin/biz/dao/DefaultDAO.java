/*
 * Generic data-access contract for one value-object type T, covering counting, lookup by seq or by
 * example, paging, inserts, updates and several delete forms, with MyBatis parameter annotations
 * on the list arguments.
 */
package com.lanrelin.biz.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DefaultDAO<T> {
	public int count(T vo);					// Count
	public T findOneBySeq(String seq);		// Find_One_Seq
	public T findOne(T vo);					// Find_One
	public List<T> findPage(T vo);			// Find_Paging
	public List<T> findAll(T vo);			// Find_All
	public int insert(T vo);				// Insert
	public int update(T vo);				// Update
	public int updateState(T vo);			// Update State
	public int deleteBySeq(String seq);		// Delete_Seq
	public int deleteAllBySeqs(@Param("list")List<String> seqs);	// Delete_All_Seqs
	public int deleteEach(@Param("list")List<T> vo);	// Delete_each
	public int delete(T vo);				// Delete
}
