// Stand-in for the image loader library: decodes an image file into an ImageView.
package unnamed

import android.content.Context
import android.net.Uri
import android.widget.ImageView

/** Entry point: [with] gives the loader for a context. */
class ImageLoader private constructor(private val context: Context) {
    fun load(model: Any?) = ImageRequest(model)

    companion object {
        fun with(context: Context) = ImageLoader(context)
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

/** A load request for [model]; [into] decodes it into a view. */
class ImageRequest(private val model: Any?) {
    var F = false
    private var transformation: dt? = null

    fun p(strategy: ys, transformation: dt): ImageRequest {
        this.transformation = transformation
        return this
    }

    fun into(view: ImageView) {
        if (F) transformation?.apply(view)
        view.setImageURI(model?.let { Uri.parse(it.toString()) })
    }
}
