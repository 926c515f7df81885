/** Sprites and the anims that play them, read by Resources.loadAnimSet. */
public class AnimSet
{
  Sprite[] sprites;
  /** each anim: loops (0 endless), then sprite, ms, dx, dy of each frame */
  int[][] anims;

  public AnimSet(Sprite[] sprites, int[][] anims)
  {
    this.sprites = sprites;
    this.anims = anims;
  }

  /**
   * Each sprite works out its box from these images, so call this before any sprite is drawn or
   * measured.
   */
  public void setImages(SpriteImage[] images)
  {
    for (int i = 0; i < sprites.length; i++)
    {
      sprites[i].setImages(images);
    }
  }

  public int getSpriteCount()
  {
    return sprites.length;
  }

  public Sprite getSprite(int index)
  {
    return sprites[index];
  }
}
