/*
 * Maps products between the produkte table and the product_product model. Unlike the other models
 * here, its ColumnDef fields are declared without initializers and are assigned in the
 * constructor, which calls init last. Most columns use the form that pairs a first-side name and
 * type with a second-side name and type, plus optional trackers. price is built property by
 * property. Five columns use a three-string form with a checkbox name in the middle. Several other
 * models reference this one through the produkte and product_product table names.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class ProductModel extends POSModel
{
        public ProductModel( Context pContext )
        {
            super( pContext );
            // These short local aliases hold the same ColumnType constants, so sstext and
            // ColumnType.TString, used side by side in name, are the same value.
            ColumnType  sint = ColumnType.TInteger;
            ColumnType  sfloat = ColumnType.TFloat;
            ColumnType  sbool = ColumnType.TBoolean;
            ColumnType  sstext = ColumnType.TString;

            // Model Columns:
            name                          =         new	ColumnDef(	"p_name"                        ,sstext              , "name"                           ,ColumnType.TString 		        );
            // price also carries a checkbox field, a fallback server field and an extra local column
            ColumnDef priceColumn         = new ColumnDef();
            // p_preis is also the first-side name of price_unit in OrderProductsModel and
            // OrderProductsCancellationModel.
            priceColumn.name              = "p_preis";
            priceColumn.alias             = "price_total";
            priceColumn.type              = sfloat;
            // Both the main and fallback types are float, and value and fallbackValue are both
            // left null.
            priceColumn.fallbackType      = sfloat;
            priceColumn.value             = null;
            priceColumn.fallbackValue     = null;
            // The checkbox name htspos_free_price_checkbox is also the middle argument of
            // htspos_price_scale_factor below, so both columns share one checkbox field.
            priceColumn.text              = "htspos_free_price_checkbox";
            priceColumn.flag              = false;
            priceColumn.note              = "list_price";
            // p_price_extra is also the first-side name of the price_extra column assigned further
            // down.
            priceColumn.description       = "p_price_extra";
            // The definition is stored in price only after every property has been set.
            price                         = priceColumn;
            // In this three-string form the order is first-side name, checkbox name, then
            // second-side name, and no ColumnType is given.
            htspos_price_scale_factor     = new ColumnDef("p_preis_scale_fac","htspos_free_price_checkbox","htspos_price_scale_factor");
            // The availability flag is an integer on the first side and a boolean on the second.
            sale_ok                       =         new	ColumnDef(	"p_verfuegbarkeit"              ,sint                , "sale_ok"                        ,sbool	      		        );
            // The first-side p_steuer maps to hts_tax_value, the same second-side name
            // ProductGroupsModel uses for its tax.
            tax                           =         new	ColumnDef(	"p_steuer"                      ,sfloat              , "hts_tax_value"                  ,sfloat	                        );
            // The tracker names are the two names ProductGroupsModel passes to init.
            productGroup                  =         new	ColumnDef(	"_p_produktgruppe_id"                 ,sint,new SyncStatusTracker(ProductGroupsModel.class, "produktgruppen"), "htspos_product_group_id"               ,sint,new SyncStatusTracker(ProductGroupsModel.class, "htspos_productgroups")  );
            // issuePlace and issuePlaceSec at the end use the same IssuePlaceModel tracker pair
            // and differ only in their column names.
            issuePlace                    =         new	ColumnDef(	"_p_erzeugerstandort_id"                 ,sint,new SyncStatusTracker(IssuePlaceModel.class, "erzeugerstandort"), "htspos_issue_place_id"                  ,sint,new SyncStatusTracker(IssuePlaceModel.class, "htspos_issue_place")   );
            // favorite is an integer on the first side and a boolean on the second.
            favorite                      =         new	ColumnDef(	"p_favorit"                     ,sint                , "htspos_favorite"                ,sbool			        );
            // highPrice and lowPrice use the three-string form, each with its own checkbox name.
            highPrice                     = new ColumnDef("p_preis_high","htspos_high_price_checkbox","htspos_high_price");
            lowPrice                      = new ColumnDef("p_preis_low","htspos_low_price_checkbox","htspos_low_price");
            shortMame                     =         new	ColumnDef(	"p_kurzname"                    ,sstext              , "htspos_short_name"              ,sstext	                        );
            // roomBased is an integer on the first side and a boolean on the second.
            roomBased                     =         new	ColumnDef(	"p_erzeugerstandort_zg_based"          ,sint                , "htspos_issue_place_room_based"  ,sbool	                        );
            hhPrice                       =         new	ColumnDef(	"p_preis_hh"                    ,sfloat              , "htspos_happy_hour_price"        ,sfloat     	                );
            // The happy-hour reference is tracked on both sides through HappyHourModel.
            happyHour                     =         new	ColumnDef(	"_p_happyhour_id"   ,sint,new SyncStatusTracker(HappyHourModel.class, "happyhour"), "htspos_happy_hour_id"                   ,sint,new SyncStatusTracker(HappyHourModel.class, "htspos_happy_hour")     );
            htspos_order                  =         new	ColumnDef(	"p_order"                       ,sint                , "htspos_order"                   ,sint 		                );
            // This is the same tracker pair that ProductOptionsGroupsModel uses, so products and
            // option groups both reference SetProductOptionsModel.
            productOptionGroupSet         =         new	ColumnDef(	"_p_master_produkt_optionen_id"    ,sint,new SyncStatusTracker(SetProductOptionsModel.class, "master_produkt_optionen")  ,    "product_option_group_set_id"   ,sint,new SyncStatusTracker(SetProductOptionsModel.class, "product_option_groups_set")   );
            barcode                       =         new	ColumnDef(	"p_ean_code"                    ,sstext              , "barcode"                        ,sstext	                        );
            // This is the same tracker pair as OrderProductsModel's sequence_id.
            defaultGang                   =         new	ColumnDef(	"_p_default_gang"                     ,sint,new SyncStatusTracker(SequenceOrderModel.class, "gang")  ,    "htspos_default_sequence"       ,sint,new SyncStatusTracker(SequenceOrderModel.class, "htspos_sequence_order")    );
            type                          =         new	ColumnDef(	"p_type"                        ,sint                , "htspos_product_type"            ,sint 		                );
            // tax_sec and tara on the next line also use the three-string form.
            tax_sec                       =         new	ColumnDef(	"p_steuer_sec"                  ,"hts_tax_value_sec_checkbox",    "hts_tax_value_sec"              );
            tara                          =         new	ColumnDef(	"p_tara"                        ,"htspos_tara_checkbox"   ,           "htspos_tara"                       );
            // price_extra is a plain float; its first-side name also appears as price.description.
            price_extra                   =         new	ColumnDef(	"p_price_extra"                 ,sfloat              , "price_extra"                    ,sfloat     		            );
            // The template id uses the same name on both sides.
            _product_tmpl_id              =         new	ColumnDef(	"_product_tmpl_id"              ,sint                , "_product_tmpl_id"               ,sint  		            );
            uuid                          =         new	ColumnDef(	"auto_uuid"                     ,sstext	           , "uuid"                           ,sstext 	                    );
            // The tracker names are the two names ProductFilterModel passes to init.
            filter_id                     =         new	ColumnDef(	"p_filter_id"                   ,sint,new SyncStatusTracker(ProductFilterModel.class, "produkte_filter")  ,    "filter_id"                   ,sint,new SyncStatusTracker(ProductFilterModel.class, "filter_category")  );
            // noDiscount is an integer on the first side and a boolean on the second.
            noDiscount                    =         new	ColumnDef(	"p_no_discount"                      ,sint                , "no_discount"                    ,sbool 		                );
            generic_config                =         new	ColumnDef(	"p_generic_config"                  ,sstext                , "generic_config"                    ,sstext 		                );
            issuePlaceSec                    =         new	ColumnDef(	"_p_erzeugerstandort_sec_id"              ,sint,new SyncStatusTracker(IssuePlaceModel.class, "erzeugerstandort"), "htspos_issue_place_sec_id"                 ,sint,new SyncStatusTracker(IssuePlaceModel.class, "htspos_issue_place")   );
            // init runs last because these fields have no initializers. Any field not yet assigned
            // would still be null when init is called.
            init( "product_product", "produkte", null, null );
        }

        /**
         * These fields are declared after the constructor but are still set by it; until the
         * constructor body assigns them, Java gives them null.
         */
        ColumnDef                       name;
        ColumnDef                       price;
        ColumnDef                       htspos_price_scale_factor;
        ColumnDef                       sale_ok;
        ColumnDef                       productGroup;
        ColumnDef                       issuePlace;
        ColumnDef                       tax;
        ColumnDef                       favorite;
        ColumnDef                       highPrice;
        ColumnDef                       lowPrice;
        ColumnDef                       shortMame;
        ColumnDef                       roomBased;
        ColumnDef                       hhPrice;
        ColumnDef                       happyHour;
        ColumnDef                       htspos_order;
        ColumnDef                       productOptionGroupSet;
        ColumnDef                       barcode;
        ColumnDef                       defaultGang;
        ColumnDef                       type;
        ColumnDef                       tax_sec;
        ColumnDef                       tara;
        ColumnDef                       price_extra;
        ColumnDef                       _product_tmpl_id;
        ColumnDef                       uuid;
        ColumnDef                       filter_id;
        ColumnDef                       noDiscount;
        ColumnDef                       generic_config;
        ColumnDef                       issuePlaceSec;
}
