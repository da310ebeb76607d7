/*
 * Compiles one shared shader program for drawing distance-field images: the fragment stage reads
 * texture alpha as a distance, maps it through smoothstep between u_lower and u_upper, and outputs
 * the vertex color with that alpha times u_alpha. setSmoothing and setAlpha update those uniforms.
 * dispose clears the shared instance, so the next getInstance compiles a new program.
 */
package com.dradario.xylophone.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

public class DistanceFieldShader extends ShaderProgram {

    private static final String vertexShader = "uniform mat4 u_projTrans;\r\n" +
            "\r\n" +
            "attribute vec4 a_position;\r\n" +
            "attribute vec2 a_texCoord0;\r\n" +
            "attribute vec4 a_color;\r\n" +
            "\r\n" +
            "varying vec4 v_color;\r\n" +
            "varying vec2 v_texCoord;\r\n" +
            "\r\n" +
            "void main() {\r\n" +
            "gl_Position = u_projTrans * a_position;\r\n" +
            "v_texCoord = a_texCoord0;\r\n" +
            "v_color = a_color;\r\n" +
            "}";

    private static final String fragmentShader = "#ifdef GL_ES\r\n" +
            "#define LOWP lowp\r\n" +
            "precision mediump float;\r\n" +
            "#else\r\n" +
            "#define LOWP\r\n" +
            "#endif\r\n" +
            "\r\n" +
            "uniform sampler2D u_texture;\r\n" +
            "uniform float u_lower;\r\n" +
            "uniform float u_upper;\r\n" +
            "uniform float u_alpha;\r\n" +
            "\r\n" +
            "varying LOWP vec4 v_color;\r\n" +
            "varying vec2 v_texCoord;\r\n" +
            "\r\n" +
            "void main() {\r\n" +
            "float distance = texture2D(u_texture, v_texCoord).a;\r\n" +
            "float alpha = smoothstep(u_lower, u_upper, distance);\r\n" +
            "gl_FragColor = vec4(v_color.rgb, alpha * u_alpha);\r\n" +
            "}";

    private static DistanceFieldShader instance;

    private DistanceFieldShader() {
        super(vertexShader, fragmentShader);
        // A program that failed to compile is never stored as the instance; the exception carries
        // the GL log.
        if (!isCompiled()) {
            throw new RuntimeException("Shader compilation failed:\n" + getLog());
        }
    }

    public static DistanceFieldShader getInstance() {
        if (instance == null) {
            instance = new DistanceFieldShader();
        }
        return instance;
    }

    /**
     * Set smoothing on distance field
     *
     * @param smoothing  [0..1] 0 = no smoothing; 1 = great smoothing
     */
    public void setSmoothing(float smoothing) {
        DistanceFieldShader shader = getInstance();
        // The band is centered on 0.5: smoothing 0.4 gives delta 0.2, so alpha ramps from distance
        // 0.3 to 0.7, and clamping keeps both bounds within 0 to 1.
        float delta = 0.5f * MathUtils.clamp(smoothing, 0, 1);

        // GL sets uniforms on the program currently in use, so these setters belong after the
        // shader is bound for drawing.
        shader.setUniformf("u_lower", 0.5f - delta);
        shader.setUniformf("u_upper", 0.5f + delta);
    }

    /**
     * Set the output alpha. The output of the fragment shader is calculated as: <code>gl_FragColor.a =
     * u_alpha * smoothstep(u_lower, u_upper, distance);</code>
     *
     * @param alpha output alpha multiplier
     */
    public void setAlpha(float alpha) {
        DistanceFieldShader shader = getInstance();

        shader.setUniformf("u_alpha", alpha);
    }

    @Override
    public void dispose() {
        super.dispose();
        instance = null;
    }

}
