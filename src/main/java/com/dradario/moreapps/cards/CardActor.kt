/*
 * Builds one promotional card as a scene2d group whose images and labels come from a CardStyle and
 * are laid out in sizeChanged relative to the background's natural size. When the style gives
 * URLs, the icon and background pictures are taken from the disk cache or downloaded, then swapped
 * into the icon drawable and the background's foreground layer. The card registers as a lifecycle
 * listener, so an app pause disposes those textures and unregisters it. Hits on any child are
 * reported as hits on the card itself.
 */
package com.dradario.moreapps.cards

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.GdxRuntimeException
import com.dradario.core.cache.DiskCache
import com.dradario.core.net.FileDownloader
import java.io.File

class CardActor(val style: CardStyle, val title: String, val description: String, val diskCache: DiskCache) :
        com.badlogic.gdx.scenes.scene2d.Group(), com.badlogic.gdx.LifecycleListener {
    /**
     * Texture built from the downloaded icon, kept so pause can dispose it; null until a load
     * succeeds and again after pause.
     */
    private var iconTexture: Texture ?= null

    private var backgroundTexture: Texture ?= null

    val bg: com.badlogic.gdx.scenes.scene2d.ui.Image by lazy { com.badlogic.gdx.scenes.scene2d.ui.Image(style.bg) }
    val icon: com.badlogic.gdx.scenes.scene2d.ui.Image by lazy { com.badlogic.gdx.scenes.scene2d.ui.Image(style.icon) }
    val button: com.badlogic.gdx.scenes.scene2d.ui.Image by lazy { com.badlogic.gdx.scenes.scene2d.ui.Image(style.button) }
    val notification: com.badlogic.gdx.scenes.scene2d.ui.Image by lazy { com.badlogic.gdx.scenes.scene2d.ui.Image(style.badgeDrawable) }
    val ribbon: com.badlogic.gdx.scenes.scene2d.ui.Image by lazy { com.badlogic.gdx.scenes.scene2d.ui.Image(style.overlayDrawable) }
    val titleLabel: com.badlogic.gdx.scenes.scene2d.ui.Label by lazy { com.badlogic.gdx.scenes.scene2d.ui.Label(title, com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(style.titleFont, style.titleColor)) }
    val descriptionLabel: com.badlogic.gdx.scenes.scene2d.ui.Label by lazy {
        com.badlogic.gdx.scenes.scene2d.ui.Label(description, com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(style.descriptionFont, style.descriptionColor)).apply {
            setAlignment(Align.center)
            setWrap(true)
        }
    }
    private val originalSize = Vector2()

    init {
        // Children are added in draw order, so the ribbon and badge are drawn over the icon and
        // labels.
        addActor(bg)
        addActor(icon)
        addActor(button)
        addActor(titleLabel)
        addActor(descriptionLabel)
        addActor(ribbon)
        addActor(notification)
        // Natural background size, taken before any resize; sizeChanged uses its height to keep
        // the icon a fixed distance from the top.
        originalSize.set(bg.width, bg.height)
        setSize(bg.width, bg.height)

        // iconUrl and backgroundUrl are lateinit, so reading them throws if the style never set
        // them; an empty URL keeps the style's drawable.
        if (!style.iconUrl.isEmpty()) {
            val imageUrl = style.iconUrl
            val onIconLoaded: (File) -> Unit = { file ->
                try {
                    val texture = Texture(FileHandle(file))
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                    iconTexture = texture
                    icon.drawable = TextureRegionDrawable(TextureRegion(texture))
                } catch (e: GdxRuntimeException) {
                    // The cached file is unreadable, drop it
                    file.delete()
                }
            }
            // On a cache hit the callback runs at once inside init; otherwise the download reports
            // the file later through CardFileCallback.
            diskCache.get(imageUrl)?.let {
                onIconLoaded(it)
            } ?: FileDownloader.download(FileDownloader.INSTANCE, imageUrl, diskCache, CardFileCallback(onIconLoaded), null, 0, 24, null)
        }
        if (!style.backgroundUrl.isEmpty()) {
            val backgroundUrl = style.backgroundUrl
            val onBackgroundLoaded: (File) -> Unit = { file ->
                try {
                    val texture = Texture(FileHandle(file))
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                    backgroundTexture = texture
                    // The cast needs style.bg to be a LayeredDrawable; any other type throws
                    // ClassCastException, which the GdxRuntimeException handler does not catch.
                    val drawable = TextureRegionDrawable(TextureRegion(texture))
                    (bg.drawable as LayeredDrawable).setForeground(drawable)
                } catch (e: GdxRuntimeException) {
                    // The cached file is unreadable, drop it
                    file.delete()
                }
            }
            diskCache.get(backgroundUrl)?.let {
                onBackgroundLoaded(it)
            } ?: FileDownloader.download(FileDownloader.INSTANCE, backgroundUrl, diskCache, CardFileCallback(onBackgroundLoaded), null, 0, 24, null)
        }
        // The app's pause frees the downloaded textures; the screen builds new cards when it resumes.
        Gdx.app.addLifecycleListener(this)
    }

    /**
     * Adapts a file lambda to the downloader's callback; errors are only printed, so the card
     * keeps the style's default drawables.
     */
    private class CardFileCallback(private val action: (File) -> Unit) : FileDownloader.DownloadCallback {
        override fun onSuccess(file: File) {
            action.invoke(file)
        }

        override fun onError(error: Throwable) {
            error.printStackTrace()
        }

        override fun onCancelled() = FileDownloader.DownloadCallback.CallbackDefaults.onCancelled(this)
    }

    override fun resume() {
        Gdx.app.addLifecycleListener(this)
    }

    /**
     * Nulling after dispose stops a second pause from disposing the same texture twice.
     */
    override fun pause() {
        iconTexture ?.dispose()
        iconTexture = null

        backgroundTexture ?.dispose()
        backgroundTexture = null

        Gdx.app.removeLifecycleListener(this)
    }

    override fun dispose() {}

    // A hit on any child is reported as a hit on the whole card
    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        // Returns the card whenever the group or any child is hit, so listeners on the card see
        // every touch.
        val hit = super.hit(x, y, touchable)
        return hit?.let { this }
    }

    override fun sizeChanged() {
        super.sizeChanged()
        bg.setSize(width, height)
        // Example: natural height 400 and height 300 give y = 196 - 100 = 96, so the icon's base
        // stays 204 below the top either way.
        icon.setPosition((width - icon.width) * 0.5f,
                originalSize.y * 0.49f - (originalSize.y - height))
        button.setPosition((width - button.width) * 0.5f, height * 0.05f)

        ribbon.setPosition(width - ribbon.width, height - ribbon.height)
        // Places the badge so it overlaps the icon's top-right corner by a quarter of its own
        // size.
        notification.setPosition(icon.x + icon.width - notification.width * 0.75f,
                icon.y + icon.height - notification.height * 0.75f)

        titleLabel.setPosition((width - titleLabel.getPrefWidth()) * 0.5f, height * 0.38f)
        // Wrapping description text is held to 94% of the card width and centred horizontally.
        descriptionLabel.setWidth(width * 0.94f)
        descriptionLabel.setPosition((width - descriptionLabel.width) * 0.5f, height * 0.26f)
    }

    /**
     * moveBy is relative and queued actions run together, so repeated slides add up until
     * resetActions clears them.
     */
    fun slideBy(x: Float, y: Float, duration: Float, interpolation: Interpolation) {
        addAction(Actions.moveBy(x, y, duration, interpolation))
    }

    fun resetActions() {
        clearActions()
    }

    /**
     * The lateinit fields must all be set before a card is built; overlay and badge may stay null,
     * giving an empty image.
     */
    class CardStyle {
        lateinit var bg: Drawable
        lateinit var icon: Drawable
        var overlayDrawable: Drawable? = null
        var badgeDrawable: Drawable? = null
        lateinit var button: Drawable
        lateinit var titleFont: BitmapFont
        lateinit var descriptionFont: BitmapFont
        lateinit var titleColor: Color
        lateinit var descriptionColor: Color
        lateinit var iconUrl: String
        lateinit var backgroundUrl: String
    }
}
