// Stand-in for the image loader library (obfuscated names kept): decodes an image file into an ImageView.
package unnamed

import android.content.Context
import android.net.Uri
import android.widget.ImageView

/** Entry point: [d] gives the loader for a context. */
class fn private constructor(private val context: Context) {
    fun j(model: Any?) = kn(model)

    companion object {
        fun d(context: Context) = fn(context)
    }
}

/** How an image is scaled to its target; [a] fills the target. */
class ys private constructor() {
    companion object {
        val a = ys()
    }
}

/** Centre-crop transformation. */
class dt {
    fun apply(view: ImageView) {
        view.scaleType = ImageView.ScaleType.CENTER_CROP
    }
}

/** A load request for [model]; [y] decodes it into a view. */
class kn(private val model: Any?) {
    var F = false
    private var transformation: dt? = null

    fun p(strategy: ys, transformation: dt): kn {
        this.transformation = transformation
        return this
    }

    fun y(view: ImageView) {
        if (F) transformation?.apply(view)
        view.setImageURI(model?.let { Uri.parse(it.toString()) })
    }
}
