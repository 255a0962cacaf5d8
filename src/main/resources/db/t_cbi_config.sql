create table t_cbi_config (
    fcode varchar(100) not null,
    fvalue varchar(4000),
    fenable char(1) default '1'
);
