final class ExplosionEffect extends BaseEntity {
   // the weather layer that made this splash, its point (sizeX is its size) and where it is on the map
   Config owner;
   Point point;
   int x;
   int y;

   ExplosionEffect(Config config, Point point, int x, int y) {
      this.owner = config;
      this.point = point;
      this.x = x;
      this.y = y;
   }
}
