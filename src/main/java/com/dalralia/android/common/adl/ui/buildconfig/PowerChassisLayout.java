package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.text.DecimalFormat;
import java.util.Set;

/**
 * Container view for chassis item that has power items in its lists.
 */
public class PowerChassisLayout extends ProductConfigLayout implements PickerHost {
  /**
   * Log tag; the fully qualified class name is used.
   */
  private static final String TAG = PowerChassisLayout.class.getName();

  /**
   * Layout rect comes from the top item's "ipadxywh" property on large screens and "iphonexywh"
   * otherwise, parsed by ConfigHelper.parseRect.
   */
  public PowerChassisLayout(AdlActivity context, BuildConfig buildConfig) {
    super(context, buildConfig, buildConfig.getTopItem(), buildConfig.getConfigTopItem(),
        ConfigHelper.parseRect(buildConfig.getTopItem().getProperty(ImageLoader.isLargeScreen(context) ? "ipadxywh" : "iphonexywh")), true, true, true, false);
  }

  @Override
  public boolean isValid() {
    // True only when power items exist and at least one power container child holds a module;
    // otherwise createContainerViews shows the incomplete-configuration toast.
    return hasPowerItems() && createContainerViews();
  }

  @Override
  public boolean isConfigLoaded() {
    // Reports loaded as soon as any child ContainerView holds a power container; children that are
    // not ContainerView are ignored.
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof ContainerView) {
        ContainerView containerView = (ContainerView) child;
        if (containerView.getConfig().isPowerSelection()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Fills the power module containers in order with copies of the given
   * power module, as many as needed to provide the total amount of power
   * used by this chassis (or the chassis' minimum number of power modules,
   * if that is greater), and empties the remaining power module containers.
   *
   * @param powerItem is the currently selected item.
   */
  @Override
  public void setPowerItems(Item powerItem) {
    // A missing "power" property leaves the value at zero, which the zero check below rejects.
    String powerItemPowerStr = powerItem.getProperty("power");
    double powerPowerFloat = 0;
    if (powerItemPowerStr != null) {
      try {
        powerPowerFloat = Double.parseDouble(powerItemPowerStr);
      } catch (NumberFormatException nfe) {
        throw new IllegalArgumentException(
            "Power module does not have a valid power property: " + powerItemPowerStr);
      }
    }
    // Zero power would make the module count divide by zero, so it is refused before the division.
    if (powerPowerFloat == 0) {
      throw new IllegalStateException("Power module must have a non-zero power property.");
    }

    // Calculate the number of power modules we need to provide the
    // required total power.
    double totalPowerUsed = getTotalPowerUsed();
    // Rounds up so the modules always cover the need, e.g. 7.5 kW used with 2.0 kW modules gives
    // ceil(3.75) = 4.
    int powerModulesPerPowerItems = (int) Math.ceil(totalPowerUsed / powerPowerFloat);

    // If there is a minimumPowerModules property,
    // and the value is greater than the calculated powerModulesPerPowerItems,
    // then assign powerModulesPerPowerItems to be minimumPowerModules.
    String minimumPowerModulesStr = rootConfig.getProperty("minimumPowerModule");
    if (minimumPowerModulesStr != null) {
      int minimumPowerModules;
      try {
        minimumPowerModules = Integer.parseInt(minimumPowerModulesStr);
      } catch (NumberFormatException nfe) {
        throw new IllegalArgumentException(
            "Chassis does not have a valid minimumPowerModules property: " + minimumPowerModulesStr);
      }

      // The minimum only raises the count, never lowers it: with a minimum of 2 and 4 needed, 4
      // stays.
      if (minimumPowerModules > powerModulesPerPowerItems) {
        powerModulesPerPowerItems = minimumPowerModules;
      }
    }

    // Fill in the power module containers in order until we use up the
    // needed power modules.  Empty out any remaining ones.
    int powerModulesToFill = powerModulesPerPowerItems;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof ContainerView) {
        ContainerView containerView = (ContainerView) child;
        if (containerView.getConfig().isPowerSelection()) {
          if (powerModulesToFill > 0) {
            // Clone powerItem
            Item powerItemCopy = ConfigCopier.copyItem(powerItem);
            containerView.getConfig().addItem(powerItemCopy);
          } else {
            containerView.getConfig().clearItems();
          }
          // Decrements even after reaching zero, so every later power container is cleared.
          powerModulesToFill--;
        }
      }
    }
    // Runs after the containers are filled; it can throw IllegalArgumentException when no SKU is
    // configured, leaving the filled containers in place and skipping the toast.
    setChassisSku(powerItem);
    // One decimal place, e.g. 7.5 kW; at least one integer digit, so 0.4 prints as "0.4".
    DecimalFormat formatter = new DecimalFormat("#0.0");
    String msg = "Success.  Current " +
        store.getSpecRoot().getPropertyOrDefault("CONFIG", "configuration") +
        " needs a total of " + formatter.format(totalPowerUsed) +
        " kW.  Accordingly, " + powerModulesPerPowerItems +
        " " + powerItem.getName() + " have been added.";
    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Returns true if any power container child holds a power module; otherwise shows a long toast
   * naming the missing power modules and returns false.
   */
  protected boolean createContainerViews() {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof ContainerView) {
        ContainerView containerView = (ContainerView) child;
        if (containerView.getConfig().isPowerSelection() && containerView.getConfig().hasItems()) {
          return true;
        }
      }
    }
    String msg =
        store.getSpecRoot().getPropertyOrDefault("ERROR_INCOMPLETE_CONFIG",
            "Missing.  Incomplete configuration.  Please add and try again.  Thank you.");
    msg = msg + "  " + "Power Modules(s)";
    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    return false;
  }

  /**
   * Chassis "power" plus the total power of every non-power container, scaled by "efficiency" when
   * present; an invalid chassis power is logged and counted as zero.
   */
  private double getTotalPowerUsed() {
    double powerUsed = 0;
    String chassisPowerStr = rootConfig.getProperty("power");
    if (chassisPowerStr != null) {
      try {
        powerUsed = Double.parseDouble(chassisPowerStr);
      } catch (NumberFormatException nfe) {
        Log.w(TAG, "Power value \"" + chassisPowerStr + "\" is not a valid floating-point number.");
      }
    }

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof ContainerView) {
        ContainerView containerView = (ContainerView) child;
        // Power containers are left out so the modules being sized do not count toward their own
        // load.
        if (!containerView.getConfig().isPowerSelection()) {
          powerUsed += containerView.getConfig().getPrice();
        }
      }
    }

    // If there is an efficiency property, then we need to divide the
    // power by that percentage to give our actual power needs.
    String efficiencyPropertyStr = rootConfig.getProperty("efficiency");
    if (efficiencyPropertyStr != null) {
      int efficiency = 0;
      try {
        efficiency = Integer.parseInt(efficiencyPropertyStr);
        // Efficiency is a whole percentage: 6.0 kW at 80 gives 6.0 * 100 / 80 = 7.5 kW. An
        // efficiency of 0 gives an infinite result with no exception, since the division is in
        // double.
        powerUsed = powerUsed * 100.0 / efficiency;
      } catch (NumberFormatException nfe) {
        Log.w(TAG, "Chassis does not have a valid efficiency property: " +
            efficiencyPropertyStr);
      }
    }
    return powerUsed;
  }

  /**
   * Picks the chassis SKU from "sku-" plus the power item's requires joined by commas (for example
   * "sku-a,b" for requires {a, b}), or from plain "sku" when there are no requires or
   * "disable-sku-dep" is "1".
   */
  private void setChassisSku(Item powerItem) {
    StringBuilder requiresSb = new StringBuilder();
    boolean first = true;
    // The key depends on the iteration order of the requires set.
    for (String str : (Set<String>) powerItem.getRequires()) {
      if (!first) {
        requiresSb.append(",");
      }
      requiresSb.append(str);
      first = false;
    }
    String requires = requiresSb.toString();
    String disableSkuDep = rootConfig.getProperty("disable-sku-dep");
    boolean disableSkuDepBool = disableSkuDep != null && disableSkuDep.equals("1");
    String skuProp;
    if (!requires.equals("") && !disableSkuDepBool) {
      skuProp = "sku-" + requires;
      skuProp = rootConfig.getProperty(skuProp);
    } else {
      skuProp = rootConfig.getProperty("sku");
    }
    // A missing or empty SKU aborts with the spec's ERROR_ROOT_ITEM_SKU message or its default.
    if (skuProp == null || skuProp.equals("")) {
      String defaultMsg = rootConfig.getPropertyOrDefault("ERROR_ROOT_ITEM_SKU",
          "Cannot identify the type of chassis due to missing power type or incorrect configuration.  Tap Power button to add power modules before you Save.  Please try again.");
      throw new IllegalArgumentException(defaultMsg);
    }
    selectedConfig.setProperty("sku", skuProp);
  }
}
