package app.update;

import java.io.File;

import app.patch.merge.PatchMergeException;

/**
 * 合并补丁
 */
public interface PatchApplier {

	/**
	 * 合并补丁
	 * @param origin 原包
	 * @param patch 补丁包
	 * @param dest 合并后输出包
	 * @throws PatchMergeException 合并失败会抛出异常
	 */
	void applyPatch(File origin, File patch, File dest) throws PatchMergeException;

}
