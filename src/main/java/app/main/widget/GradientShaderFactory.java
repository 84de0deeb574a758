/*
 * Gives a ShapeDrawable a vertical five-color linear gradient and builds a new shader each time
 * the drawable reports a new size. The five colors are fixed in the constructor.
 */
package app.main.widget;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.lorrinor.widget.FloatingActionButton;

public class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int firstColor;
    public final int secondColor;
    public final int thirdColor;
    public final int fourthColor;
    public final int fifthColor;

    public GradientShaderFactory(FloatingActionButton floatingActionButton, int first, int second, int third, int fourth, int fifth){
        super();

        this.firstColor = first;
        this.secondColor = second;
        this.thirdColor = third;
        this.fourthColor = fourth;
        this.fifthColor = fifth;
    }


    @Override
    public Shader resize(int width, int height) {
        // Both x coordinates are width / 2, so the gradient runs straight from top to bottom. With
        // height 100 the colors sit at y = 0, 20, 50, 80 and 100, and CLAMP repeats the end colors
        // outside that range.
        return new LinearGradient(width / 2, 0, width / 2, height,
                new int[] { this.firstColor, this.secondColor, this.thirdColor, this.fourthColor, this.fifthColor },
                new float[] { 0, 0.2f, 0.5f, 0.8f, 1 },
                Shader.TileMode.CLAMP) ;
    }
}
