package app.home;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ProximityConfig implements ItemFinder {
   public float distanceMeters;
   public String unit;
   public float coneScale;
   public float scale;
   public ClimateRequest config;

   public ProximityConfig() {
      this.distanceMeters = 18.0F;
      this.coneScale = 0.8F;
      this.scale = 1.2F;
      this.config = new ClimateRequest(22.0F, 23.5F, 3, 2, true, AirflowDirection.STRAIGHT, AirflowDirection.STRAIGHT);
      this.unit = "D";
   }

   @Override
   public final AppSettings findItem(long time) {
      // The cone entry uses coneScale as its value and its label, printed to one decimal in the vi
      // locale. The car and motorcycle entries are fixed.
      List<LayoutSpec> obstacles = Arrays.asList(
             new LayoutSpec(VehicleKind.CAR, 0.0F, 18.0F, "18 m"),
             new LayoutSpec(VehicleKind.MOTORCYCLE, -0.78F, 12.0F, "12 m"),
             new LayoutSpec(VehicleKind.CONE, 0.72F, this.coneScale,
                    String.format(Locale.forLanguageTag("vi"), "%.1f m", Float.valueOf(this.coneScale)))
      );
      return new AppSettings(
         true,
         true,
         this.distanceMeters,
         this.unit,
         this.config,
         this.coneScale,
         time,
         this.scale,
         new ObstacleRange(
            "P".equals(this.unit) ? 800.0F : (this.distanceMeters > 35.0F ? 1_800.0F : 1_200.0F)
        ),
         new AppList(obstacles)
      );
   }

   @Override
   public final boolean matches(ClimateRequest request) {
      // A null request is rejected and the previous config stays. Anything else replaces it and
      // counts as a match.
      if (request == null) {
         return false;
      } else {
         this.config = request;
         return true;
      }
   }
}
