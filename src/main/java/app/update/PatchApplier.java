package app.update;

import java.io.File;

import patch.error.PatchException;

/**
 * 合并补丁
 */
public interface PatchApplier {

	/**
	 * 合并补丁
	 * @param origin 原包
	 * @param patch 补丁包
	 * @param dest 合并后输出包
	 * @throws PatchException 合并失败会抛出异常
	 */
	void applyPatch(File origin, File patch, File dest) throws PatchException;

}
