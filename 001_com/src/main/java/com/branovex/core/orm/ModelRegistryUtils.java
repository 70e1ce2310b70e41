/*
 * Keeps a registry from server model names to local OModel subclasses. The table is filled by
 * makeReady, and lookups go through getModel or getModels. Until makeReady has run, the map is
 * empty, so every lookup returns null and iteration yields nothing. getModelName can build a
 * throwaway model instance by reflection to read the name that model reports.
 */
package com.branovex.core.orm;

import app.log.AppLog;

import android.content.Context;

import com.branovex.base.addons.ir.IrAttachment;
import com.branovex.base.addons.ir.IrModel;
import com.branovex.base.addons.mail.MailMessage;
import com.branovex.base.addons.mail.MailMessageSubType;
import com.branovex.base.addons.res.Commondata;
import com.branovex.base.addons.res.DeleteMethod;
import com.branovex.base.addons.res.Devices;
import com.branovex.base.addons.res.Discounts;
import com.branovex.base.addons.res.FilterCategory;
import com.branovex.base.addons.res.HappyHour;
import com.branovex.base.addons.res.Invoice;
import com.branovex.base.addons.res.IssuePlace;
import com.branovex.base.addons.res.Order;
import com.branovex.base.addons.res.OrderProductOptions;
import com.branovex.base.addons.res.OrderProductOptionsCancellation;
import com.branovex.base.addons.res.OrderProducts;
import com.branovex.base.addons.res.OrderProductsCancellation;
import com.branovex.base.addons.res.OrderVoucher;
import com.branovex.base.addons.res.PaymentMethods;
import com.branovex.base.addons.res.PosCategory;
import com.branovex.base.addons.res.PosConfig;
import com.branovex.base.addons.res.PosMachines;
import com.branovex.base.addons.res.PosSession;
import com.branovex.base.addons.res.PosSetMachines;
import com.branovex.base.addons.res.PreferenceModel;
import com.branovex.base.addons.res.Printers;
import com.branovex.base.addons.res.ProductAttributeValue;
import com.branovex.base.addons.res.ProductAttributeValueProductProductHelper;
import com.branovex.base.addons.res.ProductOptions;
import com.branovex.base.addons.res.ProductOptionsGroups;
import com.branovex.base.addons.res.ProductOptionsProductOptionsGroupsHelper;
import com.branovex.base.addons.res.ProductTemplate;
import com.branovex.base.addons.res.Receipt;
import com.branovex.base.addons.res.ResCompany;
import com.branovex.base.addons.res.ResCurrency;
import com.branovex.base.addons.res.ResPartner;
import com.branovex.base.addons.res.ResUsers;
import com.branovex.base.addons.res.Rooms;
import com.branovex.base.addons.res.SequenceOrder;
import com.branovex.base.addons.res.SetOrderProductOptions;
import com.branovex.base.addons.res.SetProductOptions;
import com.branovex.base.addons.res.Stand;
import com.branovex.base.addons.res.Tables;
import com.branovex.base.addons.res.Voucher;
import com.branovex.core.support.OUser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ModelRegistryUtils {
    public static final String TAG = "ModelRegistryUtils";
    /**
     * Keyed by the dotted server model name; LinkedHashMap keeps insertion order, so iterating
     * getModels() visits entries in the same order makeReady adds them.
     */
    private LinkedHashMap<String, Class<? extends OModel>> models = new LinkedHashMap<>();

    /**
     * Reads a model's name by building a throwaway instance rather than from a static field, so
     * the class must expose a public constructor taking (Context, OUser).
     */
    private String getModelName(Context context, Class model) {
        String name = null;
        try {
            Constructor<? extends OModel> modelCon;
            modelCon = (Constructor<? extends OModel>) model.getConstructor(Context.class, OUser.class);
            // The user argument is null, so the model's constructor must tolerate having no user
            // for this call to succeed.
            OModel newModel = modelCon.newInstance(context, null);
            name = newModel.getModelName();
        } catch (Exception e) {
            // Any reflection or constructor failure is logged and swallowed, and the method then
            // returns null instead of throwing.
            AppLog.logError(null,e);
        }
        return name;
    }

    /**
     * Returns null both for names not in the table and for any name when makeReady has not yet
     * been called; for example, getModel("res.partner") gives ResPartner.class only after
     * makeReady.
     */
    public Class<? extends OModel> getModel(String model) {
        if (models.containsKey(model)) {
            return models.get(model);
        }
        return null;
    }

    /**
     * Hands back the live backing map rather than a copy, typed as HashMap (which LinkedHashMap
     * extends), so changes made by callers alter the registry itself.
     */
    public HashMap<String, Class<? extends OModel>> getModels() {
        return models;
    }

    /**
     * Fills the table only when it is empty, so repeated calls leave it unchanged and keep the
     * first insertion order; the context argument is not read here.
     */
    public void makeReady(Context context) {
        // Fixed mapping of server model names to local model classes
        if (models.size() == 0) {
            models.put("htspos.tables", Tables.class);
            models.put("htspos.sequence_order", SequenceOrder.class);
            models.put("res.company", ResCompany.class);
            models.put("htspos.devices", Devices.class);
            models.put("htspos.happy_hour", HappyHour.class);
            models.put("res.partner", ResPartner.class);
            models.put("htspos.payment_method", PaymentMethods.class);
            models.put("ir.attachment", IrAttachment.class);
            models.put("mail.message.subtype", MailMessageSubType.class);
            models.put("htspos.order_product_option", OrderProductOptions.class);
            models.put("htspos.productgroups", PosCategory.class);
            models.put("filter.category", FilterCategory.class);
            models.put("htspos.delete_method", DeleteMethod.class);
            models.put("htspos.set_order_product_option", SetOrderProductOptions.class);
            models.put("htspos.rooms", Rooms.class);
            models.put("htspos.commondata", Commondata.class);
            models.put("product.options", ProductOptions.class);
            models.put("htspos.invoice", Invoice.class);
            models.put("htspos.receipt", Receipt.class);
            models.put("htspos.stand", Stand.class);
            models.put("htspos.session", PosSession.class);
            models.put("product.option_groups_set", SetProductOptions.class);
            models.put("pos.config", PosConfig.class);
            models.put("hts.pos_machines", PosMachines.class);
            models.put("htspos.setmachines", PosSetMachines.class);
            models.put("product.attribute.value", ProductAttributeValue.class);
            // Server names and class names do not always match, so look up the key rather than the
            // class name when adding or changing an entry.
            models.put("product.product", ProductTemplate.class);
            models.put("htspos.order", Order.class);
            models.put("mail.message", MailMessage.class);
            models.put("htspos.printers", Printers.class);
            // Entries for the relation tables are registered alongside the ordinary models, so
            // callers iterating getModels() see them too.
            models.put("product.options_product_options_groups_rel", ProductOptionsProductOptionsGroupsHelper.class);
            models.put("product.attribute_value_product_product_rel", ProductAttributeValueProductProductHelper.class);
            models.put("res.users", ResUsers.class);
            models.put("product.options_groups", ProductOptionsGroups.class);
            models.put("ir.model", IrModel.class);
            models.put("htspos.discounts", Discounts.class);
            models.put("htspos.order_product", OrderProducts.class);
            models.put("htspos.order_voucher", OrderVoucher.class);
            models.put("htspos.issue_place", IssuePlace.class);
            models.put("res.currency", ResCurrency.class);
            models.put("preference.model", PreferenceModel.class);
            models.put("htspos.voucher", Voucher.class);
            models.put("htspos.order_product_cancellation", OrderProductsCancellation.class);
            models.put("htspos.order_product_option_cancellation", OrderProductOptionsCancellation.class);
        }
    }
}
