/*
 * Shows a "more apps" screen: a swipeable carousel of app cards with a page indicator, a title
 * label, a background and a back button, all fed by a presenter. The screen's orientation comes
 * from the viewport's world width and height, and it picks card sizes, scale and the background
 * atlas. Assets are declared in createAssets and laid out in buildStage. The presenter is entered
 * in initialize and attached in setupInput, then calls back onTitleLoaded and onAppsLoaded, which
 * build fonts, the title label and cards. Fonts built for this content go into builtFonts; pause
 * releases them and detaches the presenter.
 */
package com.dradario.moreapps.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import com.dradario.analytics.Analytics
import com.dradario.core.AssetScreen
import com.dradario.core.BaseGame
import com.dradario.core.assets.Asset
import com.dradario.core.fonts.FontAsset
import com.dradario.core.assets.loaders.AtlasAsset
import com.dradario.core.assets.loaders.TextureAsset
import com.dradario.core.cache.DefaultFontCache
import com.dradario.core.cache.DiskCache
import com.dradario.core.drawables.DrawableFactory
import com.dradario.core.drawables.ui.ProgressIndicator
import com.dradario.core.viewport.ScaledFitViewport
import com.dradario.moreapps.MoreAppsContract
import com.dradario.moreapps.MoreAppsHost
import com.dradario.moreapps.audio.AssetMusicPlayer
import com.dradario.moreapps.model.entity.AppModel
import com.dradario.moreapps.presenter.MoreAppsPresenter
import com.dradario.moreapps.ui.layout.LayoutStrategy
import com.dradario.moreapps.ui.layout.Orientation
import com.dradario.moreapps.ui.layout.LayoutsKt.defaultViewport
import com.dradario.moreapps.ui.layout.LayoutsKt.layoutFor
import com.dradario.moreapps.fonts.AppCard
import com.dradario.moreapps.fonts.buildFont
import com.dradario.moreapps.fonts.buildFontFromList
import com.dradario.moreapps.cards.CardActor
import com.dradario.moreapps.cards.CardCarousel
import com.dradario.moreapps.cards.LayeredDrawable
import com.dradario.moreapps.cards.CardLayoutKt.buildCardLayout
import com.dradario.moreapps.AtlasDrawables.toSpriteDrawable
import java.util.Locale

/**
 * Subclasses supply the three font names; presenter callbacks arrive through the
 * MoreAppsContract.Listener methods.
 */
abstract class MoreAppsScreen(
        game: BaseGame,
        viewport: ScaledFitViewport,
        private val host: MoreAppsHost,
        analytics: Analytics
) : AssetScreen<BaseGame, ScaledFitViewport>(game, viewport), MoreAppsContract.Listener {

    constructor(game: BaseGame,
                host: MoreAppsHost,
                analytics: Analytics) : this(game, defaultViewport(), host, analytics)

    /**
     * Lazy, so it reads orientation on first use, not in declaration order; x sizes each card's
     * nine-patch, and y also sets the carousel height.
     */
    val cardSize: Vector2 by lazy(LazyThreadSafetyMode.NONE) {
        when (orientation) {
            Orientation.PORTRAIT -> Vector2(500f, 800f)
            Orientation.LANDSCAPE -> Vector2(740f, 500f)
        }
    }

    /**
     * Bottom-left position of the carousel in world units; the page indicator is centred in the
     * space below its y.
     */
    val cardPosition: Vector2 by lazy(LazyThreadSafetyMode.NONE) {
        when (orientation) {
            Orientation.PORTRAIT -> Vector2(0f, 190f)
            Orientation.LANDSCAPE -> Vector2(0f, 30f)
        }
    }

    val cardScaleXY: Float by lazy(LazyThreadSafetyMode.NONE) {
        when (orientation) {
            Orientation.PORTRAIT -> 1.0f
            Orientation.LANDSCAPE -> 0.9f
        }
    }

    /**
     * Per-orientation atlas for the backgrounds of default apps; createCard looks regions up in it
     * by app name.
     */
    private val atlasBg: AtlasAsset by lazy(LazyThreadSafetyMode.NONE) {
        when (orientation) {
            Orientation.PORTRAIT -> {
                AtlasAsset(assetManager, "more_apps/v2/portrait")
            }
            Orientation.LANDSCAPE -> {
                AtlasAsset(assetManager, "more_apps/v2/landscape")
            }
        }
    }

    private val assetManager: AssetManager = game.assetManager
    private val musicPlayer = AssetMusicPlayer(assetManager)

    private val presenter = MoreAppsPresenter(host, musicPlayer, analytics)

    private val worldWidth = viewport.worldWidth
    private val worldHeight = viewport.worldHeight

    /**
     * Every orientation-dependent value (card size, position, scale, background atlas, layout
     * strategy) is derived from this.
     */
    private val orientation = Orientation.companion.orientationFor(worldWidth, worldHeight)

    /**
     * Re-run after buildStage, on every resize and after the title label is added, so layout sees
     * the current actors.
     */
    private val layoutController: LayoutStrategy = layoutFor(orientation, this)

    /**
     * Defaults to the abstract bannerFont, so a subclass can override either the property or the
     * name getter.
     */
    open val bannerFontName: String
        get() = bannerFont

    open val descriptionFontName: String
        get() = descriptionFont

    open val titleFontName: String
        get() = titleFont

    private lateinit var backgroundImage: Image

    /**
     * One disk cache rooted at the host's thumbnail path, shared by every CardActor for downloaded
     * images.
     */
    private val imageCache: DiskCache = DefaultFontCache(host.thumbnailCachePath)

    /**
     * Owns the fonts built for the current content; pause releases and clears them.
     */
    private val builtFonts: MutableList<Asset<*>> = arrayListOf()

    /**
     * Null until the presenter delivers the title; hide resets it to null.
     */
    var titleLabel: Label? = null
        private set

    var cardGroup: CardCarousel? = null
        private set

    var pageIndicator: ProgressIndicator? = null
        private set

    var backButton: Image? = null
        private set

    abstract val bannerFont: String
    abstract val descriptionFont: String
    abstract val titleFont: String

    /**
     * atlas and background are inherited fields assigned here; atlasBg resolves its
     * orientation-specific path when this array is built.
     */
    override fun createAssets(): Array<Asset<*>> {
        atlas = AtlasAsset(assetManager, "more_apps/v2/general")
        background = TextureAsset(assetManager, "more_apps/v2/bg")
        return arrayOf(atlas, atlasBg, background)
    }

    /**
     * Background is added first so it draws beneath the back button.
     */
    override fun buildStage(stage: Stage) {
        backgroundImage = createBackground()
        backButton = createBackButton()
        with(stage) {
            addActor(backgroundImage)
            addActor(backButton)
        }
        layoutController.layout(viewport)
    }

    override fun initialize() {
        super.initialize()
        presenter.onEnter(this)
    }

    /**
     * Blocks until every queued asset is loaded before the superclass receives them.
     */
    override fun finishLoading(assets: Array<Asset<Any>>) {
        assetManager.finishLoading()
        super.finishLoading(assets)
    }

    /**
     * The presenter is attached only after the multiplexer is installed, before the superclass
     * adds its own input setup.
     */
    override fun setupInput() {
        Gdx.input.inputProcessor = inputMultiplexer
        presenter.attach(this)
        super.setupInput()
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        layoutController.layout(viewport)
    }

    /**
     * Detaching before releasing fonts keeps the presenter from calling back into labels whose
     * fonts are gone.
     */
    override fun pause() {
        super.pause()
        presenter.detach()
        builtFonts.forEach(Asset<*>::release)
        builtFonts.clear()
    }

    override fun hide() {
        cardGroup = null
        titleLabel = null
        backButton = null
        super.hide()
    }

    override fun onBackPressed(): Boolean {
        return presenter.onBackPressed()
    }

    /**
     * Starting from this screen simply asks the host to close it.
     */
    override fun onStart() {
        host.close()
    }

    /**
     * Builds a 36-size font from the title text itself, then adds the label and re-runs layout so
     * it is positioned; the font is kept for release on pause.
     */
    override fun onTitleLoaded(title: String) {
        val font = title.buildFont(bannerFontName, 36)
        titleLabel = createTitleLabel(title, font.font)
        stage.addActor(titleLabel)
        layoutController.layout(viewport)
        builtFonts.add(font)
    }

    override fun onAppSelected(index: Int) {
        cardGroup?.scrollToIndex(index)
    }

    override fun onProgress(index: Int) {
        pageIndicator?.showStep(index)
    }

    /**
     * The carousel must exist before the indicator, whose step count and y position are read from
     * it.
     */
    override fun onAppsLoaded(apps: List<AppModel>) {
        val fonts = createFonts(apps, builtFonts)
        cardGroup = createCards(apps, fonts)
        pageIndicator = createPageIndicator(cardGroup!!)
        stage.addActor(cardGroup)
        stage.addActor(pageIndicator)
    }

    private fun createFonts(apps: List<AppModel>, builtFonts: MutableList<Asset<*>>): AppFonts {
        // AppFonts.title gets the font built from the app titles, and AppFonts.description gets the
        // one built from the descriptions; the description font is built first.
        val descriptionFont = apps.map(AppModel::getDescription).buildFontFromList(descriptionFontName, 28)
        val titleFont = apps.map(AppModel::getTitle).buildFontFromList(titleFontName, 32)
        // Added to the caller's list so pause releases them along with the title font.
        builtFonts.add(descriptionFont)
        builtFonts.add(titleFont)
        return AppFonts(titleFont, descriptionFont)
    }

    /**
     * One card per app in list order; carousel selection and click indexes are forwarded to the
     * presenter.
     */
    private fun createCards(
            apps: List<AppModel>, fonts: AppFonts
    ): CardCarousel {
        val cards = apps.map { createCard(it, fonts) }

        return buildCardLayout(cards) {
            it.spacing = 25f
            it.setPosition(cardPosition.x, cardPosition.y)
            it.setSize(worldWidth, cardSize.y)
            it.scale = this@MoreAppsScreen.cardScaleXY
            it.setCallbacks({ index -> presenter.onCardSelected(index) }, { index -> presenter.onCardClick(index) })
        }
    }

    /**
     * Default apps take their background region from the orientation atlas by name; others use the
     * generic "portrait" or "landscape" region. The background is layered over a nine-patch "bg"
     * stretched to cardSize, and remote icon and background URLs are set for loading later.
     */
    private fun createCard(app: AppModel, fonts: AppFonts): CardActor {
        val isPortrait = orientation == Orientation.PORTRAIT
        val bgDrawable: SpriteDrawable
        if (app.isDefault) {
            val bgRegion = atlasBg.findRegion(app.name)
            bgDrawable = toSpriteDrawable(bgRegion)
        } else {
            val bgRegion = atlas.findRegion(if (isPortrait) "portrait" else "landscape")
            bgDrawable = toSpriteDrawable(bgRegion)
        }

        val cardStyle = CardActor.CardStyle()
        val baseBg = DrawableFactory.toNinePatchDrawable(atlas.findRegion("bg"), 18, 18, 4, 22, cardSize.x, cardSize.y)
        cardStyle.bg = LayeredDrawable(baseBg, bgDrawable)
        val iconRegion = if (app.isDefault) app.iconRegion else "icon"
        cardStyle.icon = DrawableFactory.toDrawable(atlas.findRegion(iconRegion))

        cardStyle.titleFont = fonts.title.font
        cardStyle.descriptionFont = fonts.description.font
        cardStyle.titleColor = titleColor
        cardStyle.descriptionColor = descriptionColor

        cardStyle.iconUrl = app.iconUrl
        cardStyle.backgroundUrl = if (isPortrait) app.bgPortraitUrl else app.bgLandscapeUrl

        // Badge precedence: an in-app product id wins, then installed (badge plus notification
        // dot), else a store badge named after the market, lowercased, e.g. market X gives
        // "app_store_badge_x".
        when {
            app.productId.isNotEmpty() -> {
                cardStyle.button = toSpriteDrawable(atlas.findRegion("badge_inapp"))
            }
            app.isInstalled -> {
                cardStyle.button = toSpriteDrawable(atlas.findRegion("badge"))
                cardStyle.badgeDrawable = toSpriteDrawable(atlas.findRegion("notification"))
            }
            else -> {
                cardStyle.button = toSpriteDrawable(atlas.findRegion("app_store_badge_${app.market.name}".lowercase(Locale.getDefault())))
            }
        }

        // Ribbons are shown only for apps without an in-app product
        if (app.productId.isEmpty()) {
            // When both marks are set, the "new" ribbon wins over "free".
            when {
                app.hasNewMark() -> {
                    cardStyle.overlayDrawable = toSpriteDrawable(atlas.findRegion("ribon_new"))
                }
                app.hasFreeMark() -> {
                    cardStyle.overlayDrawable = toSpriteDrawable(atlas.findRegion("ribon_free"))
                }
            }
        }

        return CardActor(cardStyle, app.title, app.description, imageCache)
    }

    /**
     * E.g. an app named "foo" with a free mark gives "icons/foo_free", otherwise "icons/foo_paid".
     */
    private val AppModel.iconRegion: String
        get() = "icons/${this.name}_${if (hasFreeMark()) "free" else "paid"}"

    private fun createTitleLabel(title: String, font: BitmapFont): Label {
        val style = Label.LabelStyle(font, labelColor)
        return Label(title, style).apply {
            // Centred horizontally; the label's middle sits 35 units below the top, e.g.
            // worldHeight 1280 and prefHeight 50 gives y = 1280 - 60 = 1220.
            setPosition((worldWidth - prefWidth) * 0.5f, worldHeight - (prefHeight * 0.5f + 35f))
        }
    }

    private fun createBackground(): Image {
        return Image(background.asset).apply {
            // Stretched to the whole world size, ignoring the texture's aspect ratio.
            setSize(worldWidth, worldHeight)
        }
    }

    private fun createBackButton(): Image {
        val drawable = toSpriteDrawable(atlas.findRegion("back"))
        return AppCard(drawable).apply {
            // The click goes through the same presenter back handling; its boolean result is
            // ignored here.
            setOnClick { onBackPressed() }
        }
    }

    private fun createPageIndicator(carousel: CardCarousel): ProgressIndicator {
        return ProgressIndicator(
                carousel.cards.size,
                atlas.findRegion("selector_selected"),
                atlas.findRegion("selector_normal")
        ).apply {
            // Vertically centred in the gap under the carousel, e.g. carousel.y 190 and height 20
            // gives y = 85, leaving 85 units above and below.
            setPosition(worldWidth * 0.5f - width * 0.5f, (carousel.y - height) * 0.5f)
        }
    }


    /**
     * Pairs the fonts built from app titles and from app descriptions for reuse across every card.
     */
    data class AppFonts(val title: FontAsset, val description: FontAsset)

    companion object {
        /**
         * White is used for the screen title; the two greys are for card title and description
         * text.
         */
        private val labelColor = Color.WHITE
        private val titleColor = Color.valueOf("#1d1d1d")
        private val descriptionColor = Color.valueOf("#636363")
    }
}
