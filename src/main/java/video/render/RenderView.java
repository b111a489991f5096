package video.render;

import org.webrtcncg.EglBase;

/**
 * Implemented by RenderContainer and TextureRenderView; each init pairs with one release.
 */
public interface RenderView {

    /**
     * 初始化方法
     *
     * @param base 供opengl使用
     */
    void init(EglBase base);

    /**
     * 画面顺时针旋转角度
     */
    int getRenderRotateDegrees();

    /**
     * 最后统一资源释放
     */
    void release();

    /**
     * 画面顺时针旋转角度
     *
     * @param degrees 0,90,180,270
     */
    void setRenderRotateDegrees(int degrees);

}
